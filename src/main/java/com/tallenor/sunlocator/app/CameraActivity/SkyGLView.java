/*
 * Sets up an OpenGL ES 2 surface with a translucent 8-bit RGBA config and a SkyRenderer that draws
 * only on request. setDirection takes orientation angles in radians and converts them to degrees.
 * It adds the declination to the azimuth, negates the pitch to get the altitude and shifts the
 * roll by the screen rotation. It then passes the three values to the renderer and asks for one
 * frame. setTime and setSkyObject only forward their values to the renderer.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.Display;
import android.view.Surface;

import com.tallenor.sunlocator.app.SkyState.SkyObject;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SkyGLView extends GLSurfaceView {

    private final SkyRenderer renderer;
    /**
     * Offset in degrees added to each azimuth in setDirection.
     */
    float declination;
    Paint paint = new Paint();
    Display display;
    SkyObject skyObject = SkyObject.Sun;

    ArrowOverlay overlay;

    public SkyGLView(Context context, final Display display, double horizontalFov, double verticalFov, ArrowOverlay overlay, float declination) {
        super(context);
        this.display = display;
        this.overlay = overlay;
        // GLSurfaceView requires the EGL version and config chooser to be set before setRenderer,
        // or it throws IllegalStateException.
        setEGLContextClientVersion(2);

        // We want an 8888 pixel format because that's required for
        // a translucent window.
        // And we want a depth buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // A translucent surface format lets pixels the renderer leaves transparent show the views
        // behind this one.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Set the renderer responsible for frame rendering
        renderer = new SkyRenderer(context, horizontalFov, verticalFov, overlay);
        setRenderer(renderer);
        // In this mode frames are drawn only when requestRender is called; setDirection calls it,
        // but setTime and setSkyObject do not.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.declination = declination;


    }

    ArrayList<Float> azimuths = new ArrayList<Float>();
    ArrayList<Float> pitches = new ArrayList<Float>();
    ArrayList<Float> rolls = new ArrayList<Float>();

    /**
     * Returns the mean of each list as azimuth, pitch and roll; an empty list gives NaN, because
     * 0f divided by 0 is NaN in float arithmetic.
     */
    private float[] getAverageOrientation(){
        float[] averages = new float[3];
        float av = 0;
        for (float d : azimuths)
            av += d;
        av = av/azimuths.size();
        averages[0] = av;

        av = 0;
        for (float d : pitches)
            av += d;
        av = av/pitches.size();
        averages[1] = av;

        av = 0;
        for (float d : rolls)
            av += d;
        av = av/rolls.size();
        averages[2] = av;

        return averages;
    }

    public void setTime(GregorianCalendar c, double latitude, double longitude){
        renderer.update(c, latitude, longitude);
    }

    /**
     * dir holds azimuth, pitch and roll in radians, in that order.
     */
    public void setDirection(float[] dir){
        float theta = 0, phi = 0, roll = 0;
        int rot = display.getRotation();

        // For example, dir[0] = -π/2 and a declination of 5 give -85, which becomes 275.
        theta = (float)Math.toDegrees(dir[0]) + declination;
        if (theta < 0)
            theta += 360;

        // avoid an azimuth of exactly 180 degrees
        if(theta == 180)
            theta = 180.1f;

        // Pitch changes sign to become the altitude passed to the renderer.
        phi = (float)Math.toDegrees(dir[1])*-1;

        roll = (float)Math.toDegrees(dir[2]);

        //Take care of roll in camera screen rotations
        switch (rot) {
            case Surface.ROTATION_0:
                break;
            // Rotated screens offset the roll; at ROTATION_90 a roll of 10 becomes 100, and
            // ROTATION_270 subtracts 90 instead.
            case Surface.ROTATION_90:
                roll += 90;
                break;
            case Surface.ROTATION_180:
                roll += 180;
                break;
            case Surface.ROTATION_270:
                roll -= 90;
                break;
        }

        renderer.setAzimuth(theta);
        renderer.setAltitude(phi);
        renderer.setTilt(roll);

        requestRender();
    }

    public void setSkyObject(SkyObject skyObject) {
        this.skyObject = skyObject;
        renderer.setBody(skyObject);
    }
}
