/*
 * Draws a sky dome around the camera with OpenGL ES 2.0 and drives an ArrowOverlay that points
 * toward the chosen sky body. onSurfaceCreated builds the ring, horizon, disc and path shapes, and
 * onSurfaceChanged builds a frustum from the two field-of-view angles. Each onDrawFrame combines
 * that frustum with a look-at view from the current azimuth, altitude and tilt, draws every shape,
 * and projects compass and degree points into overlay labels. update() caches the time, location
 * and the body's horizontal position, which onDrawFrame reads through bodyPoint and bodyAltitude.
 * onDrawFrame uses the horizon, rings and disc without null checks, so onSurfaceCreated must run
 * first.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.tallenor.sunlocator.app.SkyState.SkyObject;
import com.tallenor.sunlocator.app.CameraActivity.shapes.AltitudeRing;
import com.tallenor.sunlocator.app.CameraActivity.shapes.AzimuthRing;
import com.tallenor.sunlocator.app.CameraActivity.shapes.BodyTrack;
import com.tallenor.sunlocator.app.CameraActivity.shapes.GlobeMesh;
import com.tallenor.sunlocator.app.CameraActivity.shapes.HorizonBand;
import com.tallenor.sunlocator.app.CameraActivity.shapes.SunArc;
import com.tallenor.sunlocator.app.CameraActivity.shapes.SunPathOverlay;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import calendar.seasons.HorizontalPosition;
import calendar.seasons.calc.MoonCalc;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

/*
 * A wrapper for OpenGL calculations and drawing methods.
 */
public class SkyRenderer implements GLSurfaceView.Renderer {

    /**
     * Creates the shader, attaches its source and compiles it, then returns the handle. The
     * compile status is not read here, so a caller that needs it must query GL itself.
     */
    public static int compileShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    /**
     * The Sun's position comes from SPA with elevation 0 and a DeltaT estimated from the calendar
     * date. The Moon's comes from MoonCalc. Both results are wrapped as azimuth plus altitude in
     * degrees.
     */
    public static HorizontalPosition bodyPosition(GregorianCalendar time, double latitude, double longitude, SkyObject body) {
        if(body==SkyObject.Sun) {

            // Compute sun coordinates
            AzimuthZenithAngle sunAngle = SPA.calculateSolarPosition(time.toZonedDateTime(), latitude, longitude, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate()));
            // The Sun's vertical angle is subtracted from 90 so that both branches return altitude
            // above the horizon; callers read getAltitude() as altitude for either body.
            return new HorizontalPosition(sunAngle.getAzimuth(), 90 - sunAngle.getZenithAngle());

        } else if(body==SkyObject.Moon) {

            // Compute moon coordinates
            MoonCalc.MoonPosition moonAngle = MoonCalc.moonPosition(time, latitude, longitude, 100.0);
            // MoonCalc already reports altitude, so it is passed through unchanged, unlike the
            // Sun's zenith angle.
            return new HorizontalPosition(moonAngle.azimuth, moonAngle.altitude);

        }
        // Any SkyObject other than Sun or Moon yields null, and update() reads getAltitude()
        // straight from this result.
        return null;
    }

    //holds the position of the camera view relative to the sky dome
    private final float[] mvpMatrix = new float[16]; //model-view-perspective matrix
    /**
     * Filled by frustumM in onSurfaceChanged and multiplied with viewMatrix on every frame.
     */
    private final float[] projectionMatrix = new float[16];
    /**
     * Rebuilt by setLookAtM at the start of every onDrawFrame from the current orientation.
     */
    private final float[] viewMatrix = new float[16];
    /**
     * Receives the direction arrows from update() and the compass and degree labels from
     * onDrawFrame, and is asked to redraw at the end of each frame.
     */
    ArrowOverlay overlay;
    Context context;
    /**
     * These stay 0 until onSurfaceChanged runs, and until then projectToScreen maps every point to
     * pixel 0.
     */
    int viewWidth = 0, viewHeight = 0;
    /**
     * Radius of the dome in toCartesian, shared by all instances. At 10 it lies between the
     * frustum's near plane at 1 and far plane at 25, so dome points are not clipped by depth.
     */
    static private float sphereRadius = 10;
    /**
     * Device orientation in degrees, set through the setters. onDrawFrame reads all three for the
     * view, and update() compares azimuth and altitude with the body for the arrows.
     */
    private float azimuth = 0, altitude = 0, tilt = 0;
    /**
     * The cached Cartesian position of the current body.
     */
    private float[] bodyPoint = new float[3];
    /**
     * Null until the first update(), and the paths compare their cached day or year against it.
     */
    GregorianCalendar time = null;
    double latitude, longitude;
    /**
     * Altitude of the body in degrees from the last update(). onDrawFrame uses it to pick the disc
     * color.
     */
    float bodyAltitude;
    /**
     * Full field-of-view angles in degrees. onSurfaceChanged halves them to get the frustum
     * extents.
     */
    private double horizontalFov, verticalFov;
    /**
     * Starts as Sun, so shapes created before any setBody() call follow the Sun.
     */
    SkyObject body = SkyObject.Sun;

    /**
     * All of these shapes are created in onSurfaceCreated and stay null before it runs.
     */
    private GlobeMesh bodyDisc;
    private SunArc summerPath;
    private SunPathOverlay winterPath;
    private BodyTrack bodyPath;
    private AzimuthRing azimuthMarkers[];
    private AltitudeRing altitudeRings[];
    private HorizonBand horizon;

    /**
     * Only stores its arguments. The GL objects are made later in onSurfaceCreated, once a GL
     * context exists.
     */
    public SkyRenderer(Context context, double horizontalFov, double verticalFov, ArrowOverlay overlay) {
        super();
        this.context = context;
        this.overlay = overlay;
        this.horizontalFov = horizontalFov;
        this.verticalFov = verticalFov;
    }


    /**
     * Maps azimuth and altitude in degrees to a point on the dome with z pointing up. For example,
     * azimuth 0 and altitude 0 give (10, 0, 0), azimuth 90 gives about (0, -10, 0) because of the
     * negated y, and altitude 90 gives (0, 0, 10).
     */
    static public float[] toCartesian(float azimuth, float altitude) {
        float az = (float) Math.toRadians(azimuth);
        float alt = (float) Math.toRadians(altitude);
        return new float[] {
                (float) Math.cos(az) * (float) Math.cos(alt) * sphereRadius,
                (float) Math.sin(az) * -1 * (float) Math.cos(alt) * sphereRadius,
                (float) Math.sin(alt) * sphereRadius
        };
    }

    /**
     * Uses the same mapping as toCartesian but with length 1. onDrawFrame uses it for the look
     * direction and the up hint.
     */
    static public float[] toUnitVector(float azimuth, float altitude) {
        float az = (float) Math.toRadians(azimuth);
        float alt = (float) Math.toRadians(altitude);
        return new float[] {
                (float) Math.cos(az) * (float) Math.cos(alt),
                (float) Math.sin(az) * -1 * (float) Math.cos(alt),
                (float) Math.sin(alt)
        };
    }

    /**
     * Returns the signed shortest turn from angle1 to angle2, within -180..180, for differences
     * inside one full turn. For example, 350 to 10 gives a delta of -340, abs 340 folds to 20, and
     * the -360..-180 branch keeps it +20. Going 10 to 350 gives delta 340, which folds to 20 and
     * is negated to -20.
     */
    private float angleDelta(float angle1, float angle2) {
        float delta = angle2 - angle1;
        float absDelta = Math.abs(delta) % 360;
        if(absDelta > 180) absDelta = 360 - absDelta;
        return (delta >= 0 && delta <= 180) || (delta <= -180 && delta >= -360) ? absDelta : -absDelta;
    }

    /**
     * Runs the combined projection-view matrix on a dome point and turns the clip coordinates into
     * pixel coordinates of the current surface size.
     */
    private ScreenPoint projectToScreen(float[] mvPerspMatrix, float[] cartesianCoordinates) {
        //Represent input as vector of 4 with last value=0
        float[] inputVector = new float[] {cartesianCoordinates[0], cartesianCoordinates[1], cartesianCoordinates[2], 0};

        //apply mvp matrix and get output vector of 4
        float[] outputVector = new float[4];
        Matrix.multiplyMV(outputVector, 0, mvPerspMatrix, 0, inputVector, 0);

        // The w=0 input makes this a direction, so the camera's translation is ignored. Dividing
        // clip x and y by w gives -1..1 across the view. For example, out[0]=0 lands at
        // viewWidth/2.
        int screenX = (int) Math.round(((outputVector[0] / outputVector[3] + 1) / 2.0) * viewWidth);
        // Y is negated because pixel rows grow downward. A clip y/w of +1 maps to row 0, the top
        // edge.
        int screenY = (int) Math.round(((outputVector[1] / outputVector[3] * -1.0 + 1.0) / 2.0) * viewHeight);
        // A positive w only means the point lies in front of the camera. It may still fall outside
        // the view, and x and y are not meaningful when w is zero or negative.
        boolean visible = outputVector[3] > 0;

        return new ScreenPoint(visible, screenX, screenY);
    }

    /**
     * Takes effect on the next onDrawFrame, and on the next update() for the left and right
     * arrows.
     */
    protected void setAzimuth(float azimuth) {
        this.azimuth = azimuth;
    }

    /**
     * Rebuilds every existing path for a fixed default date, not the cached time. A later update()
     * then recomputes a path only if its isSameDay or isSameYear check fails for the current time.
     */
    public void setBody(SkyObject body) {
        this.body = body;

        //Recompute the paths for the default date
        GregorianCalendar calendar = new GregorianCalendar();
        // Only year, month and day are replaced, so the time-of-day fields keep the current clock
        // values.
        calendar.set(2000, Calendar.OCTOBER, 9);
        // Before onSurfaceCreated the paths are null and get skipped. onSurfaceCreated later
        // builds them with the body stored above.
        if(bodyPath!=null) {
            bodyPath.computePath(calendar);
            bodyPath.setBody(this.body);
        }
        if(winterPath!=null) {
            winterPath.update(calendar);
            winterPath.setBody(this.body);
        }
        if(summerPath!=null) {
            summerPath.computePath(calendar);
            summerPath.setBody(this.body);
        }
    }

    /**
     * Computes the body's position first, then caches time and place, refreshes any stale paths,
     * and finally sets the four overlay arrows from the gap between the device orientation and the
     * body.
     */
    public void update(GregorianCalendar time, double latitude, double longitude) {
        HorizontalPosition bodyPosition = bodyPosition(time, latitude, longitude, body);

        //update cache values
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;

        //Cache the body's altitude and position on the sky sphere
        bodyAltitude = (float) bodyPosition.getAltitude();
        // Replaces the array rather than writing into it. onDrawFrame reads whichever array is
        // current when it builds bodyMatrix.
        bodyPoint = toCartesian((float) bodyPosition.getAzimuth(), bodyAltitude);

            //Recompute the body's path if it no longer matches the time
            if(bodyPath!=null && !bodyPath.isSameDay(this.time)) {
                // The daily path is refreshed when the calendar day changes.
                bodyPath.computePath(this.time);
            }

            //Recompute the winter path if it no longer matches the time
            if(winterPath!=null && !winterPath.isSameYear(this.time)) {
                // The winter and summer paths are only checked by year, so they are refreshed at
                // most once per year change.
                winterPath.update(this.time);
            }

            //Recompute the summer path if it no longer matches the time
            if(summerPath!=null && !summerPath.isSameYear(this.time)) {
                summerPath.computePath(this.time);
            }

        // Set up arrow overlay
            if(angleDelta(this.azimuth, (float) bodyPosition.getAzimuth()) < -15) {
                overlay.setLeftArrow(true);
            } else {
                overlay.setLeftArrow(false);
            }

            if(angleDelta(this.azimuth, (float) bodyPosition.getAzimuth()) > 15) {
                overlay.setRightArrow(true);
            } else {
                overlay.setRightArrow(false);
            }

            // Altitude uses the same wrap-around rule. With the device at 40 and the body at 10,
            // the gap is -30, so the down arrow shows.
            if(angleDelta(this.altitude, (float) bodyPosition.getAltitude()) < -15) {
                overlay.setDownArrow(true);
            } else {
                overlay.setDownArrow(false);
            }

            if(angleDelta(this.altitude, (float) bodyPosition.getAltitude()) > 15) {
                overlay.setUpArrow(true);
            } else {
                overlay.setUpArrow(false);
            }

    }

    protected void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * The sign of tilt chooses which side the camera's up hint leans toward in onDrawFrame.
     */
    protected void setTilt(float tilt) {
        this.tilt = tilt;
    }

    /**
     * Looks from the dome's centre toward the device direction, draws the grid, paths and body
     * disc, then queues the text labels on the overlay.
     */
    @Override
    public void onDrawFrame(GL10 unused) {

        // Clear the color buffer
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        //Set view vector based on azimuth/altitude/tilt
        float[] realUp = toUnitVector(azimuth,altitude);

        //Calculate view vector - the vector perpendicular to real up vector based on tilt
        float offAltitude, offAzimuth;
        // Either branch gives 90 minus the size of the tilt, so tilt 0 puts the up hint at the
        // zenith and tilt 30 lowers it to altitude 60.
        if(this.tilt < 0) {
            offAltitude = 90 + tilt;
        } else {
            offAltitude = 90 - tilt;
        }
        // Negative tilt leans the up hint toward azimuth minus 90, and positive tilt toward
        // azimuth plus 90.
        if(this.tilt < 0) {
            offAzimuth = azimuth - 90;
        } else {
            offAzimuth = azimuth + 90;
        }
        // Brings an azimuth that overshot by less than one turn back into 0..360. For example, an
        // azimuth of 300 plus 90 gives 390, which becomes 30.
        if(offAzimuth < 0) offAzimuth += 360;
        if(offAzimuth > 360) offAzimuth -= 360;
        float[] offUp = toUnitVector(offAzimuth, offAltitude);

        // Set the camera position (View matrix)
        Matrix.setLookAtM(viewMatrix, 0,
                0,0,0, //center of view
                realUp[0], realUp[1], realUp[2], //the view vector we compute
                offUp[0], offUp[1], offUp[2]); //the camera "up" position

        // Calculate the projection and view transformation
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        //Draw horizon sky reticle
            horizon.draw(mvpMatrix);

        //Draw azimuth/altitude rings
            azimuthMarkers[0].draw(mvpMatrix);
            // Draws all 18 rings that onSurfaceCreated created, so the array size and these
            // indices must change together.
            azimuthMarkers[1].draw(mvpMatrix);
            azimuthMarkers[2].draw(mvpMatrix);
            azimuthMarkers[3].draw(mvpMatrix);
            azimuthMarkers[4].draw(mvpMatrix);
            azimuthMarkers[5].draw(mvpMatrix);
            azimuthMarkers[6].draw(mvpMatrix);
            azimuthMarkers[7].draw(mvpMatrix);
            azimuthMarkers[8].draw(mvpMatrix);
            azimuthMarkers[9].draw(mvpMatrix);
            azimuthMarkers[10].draw(mvpMatrix);
            azimuthMarkers[11].draw(mvpMatrix);
            azimuthMarkers[12].draw(mvpMatrix);
            azimuthMarkers[13].draw(mvpMatrix);
            azimuthMarkers[14].draw(mvpMatrix);
            azimuthMarkers[15].draw(mvpMatrix);
            azimuthMarkers[16].draw(mvpMatrix);
            azimuthMarkers[17].draw(mvpMatrix);

            // Draws the 8 altitude rings, indices 0 to 7, created in onSurfaceCreated.
            altitudeRings[0].draw(mvpMatrix);
            altitudeRings[1].draw(mvpMatrix);
            altitudeRings[2].draw(mvpMatrix);
            altitudeRings[3].draw(mvpMatrix);
            altitudeRings[4].draw(mvpMatrix);
            altitudeRings[5].draw(mvpMatrix);
            altitudeRings[6].draw(mvpMatrix);
            altitudeRings[7].draw(mvpMatrix);

        //Draw the body's path
        if(bodyPath!=null) bodyPath.draw(mvpMatrix);

        //Draw the winter path
        if(winterPath!=null) winterPath.draw(mvpMatrix);

        //Draw the summer path
        if(summerPath!=null) summerPath.draw(mvpMatrix);

        //Draw the body
            float[] bodyMatrix = new float[16];
            // The body is drawn by translating the mesh to its cached sphere position, so
            // bodyPoint must already be filled by update().
            Matrix.translateM(bodyMatrix, 0, mvpMatrix, 0, bodyPoint[0], bodyPoint[1], bodyPoint[2]);

            // Colors are chosen by the cached altitude, with thresholds at -6 and -0.833 degrees.
            // The Sun below -6 reuses moonColor.
            float[] whiteSunColor = { 1f, 0.9296875f, 0.515625f, 1f };
            float[] quietSunColor = { 1f, 0.3671875f, 0.15625f, 1f };
            float[] moonColor = { 0.60546875f, 0.56640625f, 0.55078125f, 1f };

            float[] whiteMoonColor = { 0.734375f, 0.8359375f, 1f, 1f };
            float[] quietMoonColor =  { 0.703125f, 0.703125f, 0.859375f, 1f };

                // Only the Sun branch has three distinct colors. The Moon uses quietMoonColor
                // below -0.833 whatever the depth.
                if(body==SkyObject.Sun) {
                    if (bodyAltitude < -6.0f)
                        bodyDisc.draw(bodyMatrix, moonColor);
                    else if (bodyAltitude < -0.833f)
                        bodyDisc.draw(bodyMatrix, quietSunColor);
                    else
                        bodyDisc.draw(bodyMatrix, whiteSunColor);
                } else {
                    if (bodyAltitude < -6.0f)
                        bodyDisc.draw(bodyMatrix, quietMoonColor);
                    else if (bodyAltitude < -0.833f)
                        bodyDisc.draw(bodyMatrix, quietMoonColor);
                    else
                        bodyDisc.draw(bodyMatrix, whiteMoonColor);

                }

            // Draw compass
                ScreenPoint north = projectToScreen(mvpMatrix, toCartesian(0,0));
                // Labels are shifted 10 pixels left of the projected point. The cardinal letters
                // use size 50 and the degree labels use 30.
                if(north.isVisible()) {
                    overlay.addLabel("N", Color.RED, 50, north.getX() - 10, north.getY());
                }

                ScreenPoint south = projectToScreen(mvpMatrix, toCartesian(180,0));
                if(south.isVisible()) {
                    overlay.addLabel("S", Color.RED, 50, south.getX() - 10, south.getY());
                }

                ScreenPoint east = projectToScreen(mvpMatrix, toCartesian(90,0));
                if(east.isVisible()) {
                    overlay.addLabel("E", Color.RED, 50, east.getX() - 10, east.getY());
                }

                ScreenPoint west = projectToScreen(mvpMatrix, toCartesian(270,0));
                if(west.isVisible()) {
                    overlay.addLabel("W", Color.RED, 50, west.getX() - 10, west.getY());
                }

                // Labels every 10 degrees on the horizon except multiples of 90, which already
                // carry N, E, S or W. The loop variable hides the azimuth field inside the loop.
                for(int azimuth = 10; azimuth<360; azimuth+=10) {
                    ScreenPoint labeledPoint = projectToScreen(mvpMatrix, toCartesian(azimuth,0));
                    if(labeledPoint.isVisible()) {
                        if(azimuth % 90 != 0) overlay.addLabel(azimuth + "\u00B0", Color.RED, 30, labeledPoint.getX() - 10,  labeledPoint.getY());
                    }
                }


                // Altitude labels run up the north and south meridians. At 90 both meridians meet
                // at the zenith, so the south copy is skipped.
                for(int altitude = 10; altitude<100; altitude+=10) {
                    ScreenPoint altitudePoint = projectToScreen(mvpMatrix, toCartesian(0,altitude));
                    if(altitudePoint.isVisible()) {
                        overlay.addLabel(altitude + "\u00B0", Color.WHITE, 30, altitudePoint.getX(), altitudePoint.getY());
                    }
                    ScreenPoint altitudePoint2 = projectToScreen(mvpMatrix, toCartesian(180,altitude));
                    if(altitudePoint2.isVisible() && altitude!=90) {
                        overlay.addLabel(altitude + "\u00B0", Color.WHITE, 30, altitudePoint2.getX(), altitudePoint2.getY());
                    }
                }

            // Update overlay
            overlay.requestRedraw();
    }

    /**
     * Stores the pixel size for projectToScreen and sets a frustum whose near plane at distance 1
     * spans the tangent of half of each field-of-view angle. For a vertical field of 60 degrees
     * that is about 0.577.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        viewHeight = height;
        viewWidth = width;
        GLES20.glViewport(0, 0, width, height);

        float halfTanVFOV = (float) Math.tan(Math.toRadians(verticalFov / 2.0f));
        float halfTanHFOV =  (float) Math.tan(Math.toRadians(horizontalFov / 2.0f));

        // A projection matrix is used to project the scene onto a 2D viewport
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the horizontal angle spans screen x. Portrait swaps the two angles to
            // match the rotated camera.
            Matrix.frustumM(projectionMatrix, 0, -1 * halfTanHFOV, 1 * halfTanHFOV, -1 * halfTanVFOV, 1 * halfTanVFOV, 1, 25);
        } else {
            Matrix.frustumM(projectionMatrix, 0, -1 * halfTanVFOV, 1 * halfTanVFOV, -1 * halfTanHFOV, 1 * halfTanHFOV, 1, 25);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // The clear color is fully transparent black, and onDrawFrame clears to it every frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // Create open gl objects
            // Azimuth rings
            azimuthMarkers = new AzimuthRing[18];
            // Makes 18 rings at 0 to 170 degrees in steps of 10. Ring 0 is green, ring 90 is blue,
            // and the rest are red.
            azimuthMarkers[0] = new AzimuthRing(0,new float[] {0,1,0,1});
            azimuthMarkers[1] = new AzimuthRing(10,new float[] {1,0,0,1});
            azimuthMarkers[2] = new AzimuthRing(20,new float[] {1,0,0,1});
            azimuthMarkers[3] = new AzimuthRing(30,new float[] {1,0,0,1});
            azimuthMarkers[4] = new AzimuthRing(40,new float[] {1,0,0,1});
            azimuthMarkers[5] = new AzimuthRing(50,new float[] {1,0,0,1});
            azimuthMarkers[6] = new AzimuthRing(60,new float[] {1,0,0,1});
            azimuthMarkers[7] = new AzimuthRing(70,new float[] {1,0,0,1});
            azimuthMarkers[8] = new AzimuthRing(80,new float[] {1,0,0,1});
            azimuthMarkers[9] = new AzimuthRing(90,new float[] {0,0,1,1});
            azimuthMarkers[10] = new AzimuthRing(100,new float[] {1,0,0,1});
            azimuthMarkers[11] = new AzimuthRing(110,new float[] {1,0,0,1});
            azimuthMarkers[12] = new AzimuthRing(120,new float[] {1,0,0,1});
            azimuthMarkers[13] = new AzimuthRing(130,new float[] {1,0,0,1});
            azimuthMarkers[14] = new AzimuthRing(140,new float[] {1,0,0,1});
            azimuthMarkers[15] = new AzimuthRing(150,new float[] {1,0,0,1});
            azimuthMarkers[16] = new AzimuthRing(160,new float[] {1,0,0,1});
            azimuthMarkers[17] = new AzimuthRing(170,new float[] {1,0,0,1});

            // Altitude rings
            altitudeRings = new AltitudeRing[8];
            // Makes 8 grey altitude rings from 10 to 80 degrees.
            altitudeRings[0] = new AltitudeRing(10, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[1] = new AltitudeRing(20, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[2] = new AltitudeRing(30, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[3] = new AltitudeRing(40, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[4] = new AltitudeRing(50, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[5] = new AltitudeRing(60, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[6] = new AltitudeRing(70, new float[] {0.8f,0.8f,0.8f,1});
            altitudeRings[7] = new AltitudeRing(80, new float[] {0.8f,0.8f,0.8f,1});

            horizon = new HorizonBand();

            bodyDisc = new GlobeMesh(3, 0.5f);

            //Initialize the paths for the default date
            GregorianCalendar calendar = new GregorianCalendar();
            // This is the same fixed default date that setBody uses, so the paths start at it
            // until update() finds that the day or year differs.
            calendar.set(2000, Calendar.OCTOBER, 9);
            // latitude and longitude are still 0 here unless update() ran first, so CameraActivity
            // calls it before the surface exists. update() rebuilds the paths for the real time but
            // does not pass a new location to them.
            bodyPath = new BodyTrack(calendar, body, this.latitude, this.longitude);
            // Each path takes the body and location at the moment of creation.
            winterPath = new SunPathOverlay(calendar, body, this.latitude, this.longitude);
            summerPath = new SunArc(calendar, body, this.latitude, this.longitude);

    }

    // A projected screen position and whether it lies in front of the camera
    private class ScreenPoint {
        /**
         * A plain value holder built only by projectToScreen. The renderer reads these fields only
         * through the getters.
         */
        private boolean visible;
        private int x;
        private int y;

        private ScreenPoint(boolean visible, int x, int y) {
            this.visible = visible;
            this.x = x;
            this.y = y;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
