/*
 * Shows the back camera's live preview with a rendered sun or moon sky layered over it and an
 * arrow overlay on top, steered by the phone's orientation sensor. A SkyState built from the
 * launching intent's extras holds the place, date, chosen object and time mode. The seek bar, the
 * toggle listeners and refreshSky change that state and push the new time into the sky view, while
 * orientation callbacks, accepted at most once per 50 ms, feed the sky view its direction. The
 * camera is opened in onCreate, released in onPause and reopened in onResume, and the sensor is
 * stopped and started alongside it. A screenshot is assembled from three separately captured
 * layers that arrive on different threads, then opened as a PNG through a FileProvider URI.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.PixelCopy;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import calendar.seasons.calc.MoonCalc;

import com.tallenor.sunlocator.app.MainActivity.UpgradeActivity;
import com.tallenor.sunlocator.app.MoonPhaseRenderer;
import com.tallenor.sunlocator.app.SkyState;
import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.app.sensor.AccelerometerSensor;
import com.tallenor.sunlocator.app.sensor.OrientationListener;
import com.tallenor.sunlocator.app.sensor.OrientationSensor;
import com.tallenor.sunlocator.app.sensor.RotationVectorSensor;
import com.tallenor.sunlocator.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class CameraActivity extends AppCompatActivity implements OrientationListener {

    private OrientationSensor orientationSensor;
    private ArrowOverlay overlay;
    private CameraPreview cp;
    private Camera camera;
    private int cameraId = 0;
    private SkyGLView skyView;
    Display display;

    /**
     * Camera view angles in degrees as Camera.Parameters reports them; they stay -1 when
     * openCamera finds no back camera that opens, and SkyGLView receives whatever they hold when
     * onCreate builds it.
     */
    double viewAngleVertical = -1;
    double viewAngleHorizontal = -1;

    ImageButton screenshotButton;
    FrameLayout cameraFrame;
    SkyState sky = null;
    SunSeekBar seekBar;
    Button seekButton;
    ImageView moonPhaseImage;
    TextView timeView;

    /**
     * Month names follow the default locale; onCreate sets this format's zone to the zone of the
     * sky date, so the label shows the date's own local time.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

    ImageButton skyObjectButton;
    TextView skyObjectText;

    /**
     * Sets the object in both the SkyState and the sky view so they agree; sky is set before
     * updateMoonPhase because that method reads the object from it. A value that is neither Sun
     * nor Moon changes nothing but still triggers a render.
     */
    void applySkyObject(SkyState.SkyObject skyObject){
        if(skyObject == SkyState.SkyObject.Moon){
            skyObjectButton.setImageResource(R.drawable.icon_moon);
            this.sky.setSkyObject(skyObject);
            this.skyView.setSkyObject(skyObject);
            skyObjectText.setVisibility(View.VISIBLE);
            this.updateMoonPhase();
        } else if(skyObject == SkyState.SkyObject.Sun){
            skyObjectButton.setImageResource(R.drawable.icon_sun);
            this.sky.setSkyObject(skyObject);
            this.skyView.setSkyObject(skyObject);
            skyObjectText.setText("");
            skyObjectText.setVisibility(View.GONE);
            // Clears the phase image that updateMoonPhase set while the moon was shown.
            moonPhaseImage.setImageResource(android.R.color.transparent);
        }
        this.skyView.requestRender();
    }

    /**
     * Nulling the field is what lets onResume tell that the camera must be opened again.
     */
    private void releaseCamera() {
        if(this.camera != null){
            this.camera.release();
            this.camera = null;
        }
    }
    /**
     * Wall-clock time in ms of the last orientation callback that was passed on to the sky view.
     */
    long lastOrientationUpdate = 0;
    @Override
    public void onOrientationChanged(){

        // Disallow orientation changes too quickly...
        if(System.currentTimeMillis() - lastOrientationUpdate < 50){
            return;
        }
        lastOrientationUpdate = System.currentTimeMillis();

        if(this.skyView != null){

            // Time and place are resent with each direction update, so every update uses the
            // current SkyState.
            this.skyView.setTime(this.sky.getDate(), this.sky.getLatitude(), this.sky.getLongitude());
            float[] rotationVector = new float[3];
            this.orientationSensor.getOrientation(rotationVector, SensorManager.AXIS_X, SensorManager.AXIS_Z);
            this.skyView.setDirection(rotationVector);
        }
    }

    /**
     * Captured layers indexed by partCamera, partSkyView and partOverlay; takeScreenshot replaces
     * this array and clears partReady at the start of each capture.
     */
    Bitmap[] screenshotParts;
    boolean[] partReady = new boolean[3];

    private final int partCamera = 0;
    private final int partSkyView = 1;
    private final int partOverlay = 2;

    public void onScreenshotError(int errorCode, int windowId){
        Toast.makeText(this, "Screenshot Error", Toast.LENGTH_LONG).show();
    }

    /**
     * Stores one layer and, once all three are ready, composes, saves and opens the screenshot.
     * Layers arrive from two PixelCopy handler threads and from the UI thread in any order, which
     * is why the method is synchronized; whichever arrival completes the set does the work.
     */
    public synchronized void onScreenshotPart(Bitmap screenshot, int part){
        screenshotParts[part] = screenshot;
        partReady[part] = true;

        if(partReady[ partCamera ] && partReady[partSkyView] && partReady[ partOverlay ] ){
            try{
                Bitmap base = screenshotParts[partCamera];

                // The camera layer's size sets the output size; the sky and overlay layers are
                // scaled into that same rectangle whatever their own size.
                int width = base.getWidth();
                int height = base.getHeight();

                Bitmap combo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas cb = new Canvas(combo);
                Rect origin = new Rect(0, 0, width, height);
                Rect skyCrop = new Rect(0, 0, screenshotParts[partSkyView].getWidth(), screenshotParts[partSkyView].getHeight());
                Rect skyPlace = new Rect(0, 0, width, height);

                cb.drawBitmap(screenshotParts[partCamera], origin, origin, null);
                cb.drawBitmap(screenshotParts[partSkyView], skyCrop, skyPlace, null);
                cb.drawBitmap(screenshotParts[partOverlay], new Rect(0, 0, screenshotParts[partOverlay].getWidth(), screenshotParts[partOverlay].getHeight()), origin, null);

                // timeView is laid out at its current bounds and drawn with no translation on the
                // canvas, so the time label lands at the output's top-left corner.
                timeView.layout(timeView.getLeft(), timeView.getTop(), timeView.getRight(), timeView.getBottom());
                timeView.draw(cb);
                // The logo is stretched into a 500×100 pixel box in the bottom-right corner; for a
                // 1080×1920 capture that box spans x 580..1080 and y 1820..1920.
                cb.drawBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.screenshot_logo), null, new Rect(width - 500, height - 100, width, height), null);

                File cpath = new File(this.getCacheDir(), "images");
                cpath.mkdirs();

                // One fixed name in the cache's images folder, so each screenshot overwrites the
                // previous file.
                File file = new File(cpath, "shared_image.png");
                FileOutputStream fOut = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 90 does not change the output.
                combo.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                fOut.flush();
                fOut.close();

                // The authority is the package name plus .sunlocatorfileprovider and has to match
                // a FileProvider authority declared for the app; the content URI lets another app
                // read the cache file.
                Uri contentUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".sunlocatorfileprovider", file);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_VIEW);
                shareIntent.setDataAndType(contentUri, "image/png");
                // Without the read grant the receiving viewer could not open the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(shareIntent);
            } catch (Exception e){
                // Just reset the array.
                this.screenshotParts = new Bitmap[3];
                this.partReady[0] = this.partReady[1] = this.partReady[2] = false;
                // Any failure here, such as an I/O error while writing or no activity able to view
                // the image, clears every slot so the next capture starts fresh, then shows the
                // error toast.
                this.onScreenshotError(0, 0);
            }
        }
    }

    /**
     * Asking for DayOfYear opens the upgrade screen and leaves the stored mode unchanged; only
     * MinuteOfDay is stored. The final refreshProgress puts the bar at the position for whichever
     * mode SkyState holds.
     */
    protected void applyTimeMode(SkyState.TimeMode tm){

        if(tm == SkyState.TimeMode.DayOfYear){
            this.openUpgrade();
        } else if(tm == SkyState.TimeMode.MinuteOfDay){
            this.sky.setTimeMode(tm);
            seekBar.refreshProgress();
            seekButton.setText(getString(R.string.TagTimeOfDay));
        }
        seekBar.refreshProgress();
    }

    protected void setTimeText(String t){
        timeView.setText(t);
    }

    /**
     * Runs after the seek bar changes the date: rewrites the time label, gives the sky view the
     * new time, redraws it and refreshes the moon phase, which does nothing while the sun is
     * chosen.
     */
    protected void refreshSky(){
        setTimeText( this.formatTimeLabel() );
        this.skyView.setTime(this.sky.getDate(), this.sky.getLatitude(), this.sky.getLongitude());
        this.skyView.requestRender();
        this.updateMoonPhase();
    }

    /**
     * Opens a back-facing camera and records its view angles. The angles stay -1 if none can be
     * opened. If several back cameras exist, the first one that opens is kept and no other is
     * opened.
     */
    public Camera openCamera(){
        int cameraCount = 0;
        Camera cam = null;
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        // With no cameras, or no back camera that opens, the loop ends and null is returned.
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    cam = Camera.open( camIdx );
                    // onCreate reads cameraId when it builds the CameraPreview.
                    cameraId = camIdx;
                    Camera.Parameters params = cam.getParameters();
                    viewAngleVertical = params.getVerticalViewAngle();
                    viewAngleHorizontal = params.getHorizontalViewAngle();
                }
                catch (RuntimeException e) {
                    // failed to open cam
                }
                if (cam != null) break;
            }
        }
        return cam;
    }

    protected String formatTimeLabel(){
        // Short time zone name, in its daylight-saving form when the date falls into it.
        String tzName = this.sky.getDate().getTimeZone()
                .getDisplayName(this.sky.getDate().getTimeZone()
                        .inDaylightTime(this.sky.getDate().getTime()), TimeZone.SHORT);

        // Two lines: date and time in the dd-MMM-yyyy HH:mm pattern, then the zone name; half past
        // two in the afternoon shows as 14:30 on the first line.
        return  this.timeFormat.format( this.sky.getDate().getTime() ) + "\n" + tzName;
    }


    /**
     * Captures the camera preview, the sky view and the arrow overlay separately. The first two
     * are surface views whose pixels are read back with PixelCopy, each reporting to a listener on
     * its own new HandlerThread; the overlay is an ordinary view drawn straight into a bitmap and
     * handed in at once on this thread. A view with zero width or height makes createBitmap throw,
     * which lands in the catch and resets the capture.
     */
    public void takeScreenshot(){
        try{
            this.screenshotParts = new Bitmap[3];
            this.partReady[0] = this.partReady[1] = this.partReady[2] = false;

            Bitmap bmpCamera = Bitmap.createBitmap(cp.getWidth(), cp.getHeight(), Bitmap.Config.ARGB_8888);
            final HandlerThread handlerThreadA = new HandlerThread(CameraActivity.class.getSimpleName());
            handlerThreadA.start();
            PixelCopy.request(cp, bmpCamera, new ScreenshotPartListener(this, bmpCamera, handlerThreadA), new Handler(handlerThreadA.getLooper()));

            Bitmap bmpSky = Bitmap.createBitmap(skyView.getWidth(), skyView.getHeight(), Bitmap.Config.ARGB_8888);
            final HandlerThread handlerThreadB = new HandlerThread(CameraActivity.class.getSimpleName());
            handlerThreadB.start();
            PixelCopy.request(skyView, bmpSky, new SnapshotListener(this, bmpSky, handlerThreadB), new Handler(handlerThreadB.getLooper()));

            Bitmap bmpOverlay = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas overlayC = new Canvas(bmpOverlay);
            // Laid out at its current bounds before drawing, as with timeView, so the overlay
            // draws at its present size.
            overlay.layout(overlay.getLeft(), overlay.getTop(), overlay.getRight(), overlay.getBottom());
            overlay.draw(overlayC);
            this.onScreenshotPart(bmpOverlay, this.partOverlay);
        } catch ( Exception e ) {
            this.screenshotParts = new Bitmap[3];
            this.partReady[0] = this.partReady[1] = this.partReady[2] = false;
            this.onScreenshotError(0, 0);
        }
    }

    /**
     * Only acts for the moon with a date set; for the sun, applySkyObject clears the image
     * instead.
     */
    protected void updateMoonPhase(){
        if(this.sky.getSkyObject() == SkyState.SkyObject.Moon && this.sky.getDate() != null){
            // The text shows |phase|×100 with no decimals: a phase of -0.374 gives 37 with the
            // waning label, and 0.82 gives 82 with the waxing label.
            MoonCalc.MoonPosition moon = MoonCalc.moonPosition(this.sky.getDate(), this.sky.getLatitude(), this.sky.getLongitude(), 100.0);

            // negative phase means waning, positive waxing
            skyObjectText.setText(getString(R.string.TagMoonPhase) + ": "+ String.format("%.0f", Math.abs(moon.phase) * 100) + "% (" + (moon.phase < 0 ? getString(R.string.MoonWaning) : getString(R.string.MoonWaxing))+ ")");
            // The phase image is 100×100 pixels; renderMoonPhase turns or mirrors it according to
            // the latitude.
            moonPhaseImage.setImageBitmap(MoonPhaseRenderer.renderMoonPhase(this, moon.phase, this.sky.getLatitude(), 100));
        }
    }

    public void openUpgrade(){
        Intent i = new Intent(this, UpgradeActivity.class);
        this.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        Bundle extra = this.getIntent().getExtras();

        this.sky = new SkyState(extra.getDouble("latitude"),
                extra.getDouble("longitude"),
                extra.getDouble("altitude", 0),
                (GregorianCalendar)  this.getIntent().getSerializableExtra("date"),
                SkyState.SkyObject.Sun,
                SkyState.TimeMode.MinuteOfDay);

        this.timeFormat.setTimeZone( this.sky.getDate().getTimeZone() );

        display = this.getWindowManager().getDefaultDisplay();
        // Opened before the views are built, since CameraPreview takes the camera and its id, and
        // SkyGLView takes the view angles that openCamera records.
        camera = openCamera();

        cameraFrame = this.findViewById(R.id.cameraFrame);
        seekButton = this.findViewById(R.id.seekButton);
        timeView = this.findViewById(R.id.timeView);
        moonPhaseImage = this.findViewById(R.id.moonPhaseImage);
        skyObjectText = this.findViewById(R.id.skyObjectChoiceText);
        skyObjectButton = this.findViewById(R.id.skyObjectChoice);
        screenshotButton = this.findViewById(R.id.screenshotButton);
        seekBar = this.findViewById(R.id.sunSeekBar);
        cp = new CameraPreview(this, camera, cameraId);
        overlay = new ArrowOverlay(this, display);

        // Magnetic declination at the sky position for the present moment, not the sky date,
        // handed to SkyGLView.
        GeomagneticField gf = new GeomagneticField((float) this.sky.getLatitude(), (float) this.sky.getLongitude(), (float) this.sky.getAltitude(), System.currentTimeMillis());
        skyView = new SkyGLView(this, display, viewAngleHorizontal, viewAngleVertical, overlay, gf.getDeclination());

        seekButton.setText(getString(R.string.TagTimeOfDay));
        seekButton.setOnClickListener(new ModeToggleListener(this));

        this.seekBar.setStatus(this.sky);
        this.seekBar.refreshProgress();
        this.seekBar.setOnSeekBarChangeListener(new TimeSeekListener(this));
        this.timeView.setText(this.formatTimeLabel());
        this.skyObjectButton.setOnClickListener(new SkyObjectToggleListener(this));
        this.screenshotButton.setOnClickListener(new ScreenshotClickListener(this));

        // Children added later draw above earlier ones: camera, then sky, then arrows.
        // setZOrderMediaOverlay places the sky surface above the camera's surface while keeping it
        // below the window.
        this.cameraFrame.addView(cp);
        this.cameraFrame.addView(skyView);
        this.cameraFrame.addView(overlay);
        skyView.setZOrderMediaOverlay(true);
        // The sky paths are built for the renderer's place when the GL surface comes, so it gets
        // the place before that.
        this.skyView.setTime(this.sky.getDate(), this.sky.getLatitude(), this.sky.getLongitude());

        try {
            // The rotation-vector sensor is tried first and the accelerometer second; if neither
            // is available, a toast is shown and the activity finishes.
            this.orientationSensor = new RotationVectorSensor( (SensorManager) this.getSystemService(SENSOR_SERVICE), this );
        } catch (OrientationSensor.SensorUnavailableException se) {
            try{
                this.orientationSensor = new AccelerometerSensor( (SensorManager) this.getSystemService(SENSOR_SERVICE), this);
            }  catch (OrientationSensor.AccelerometerUnavailableException ae){
                Toast.makeText(getApplicationContext(), R.string.CameraCannotAccessCompass, Toast.LENGTH_LONG ).show();
                this.finish();
            }
        }
        // Runs after the views exist, because applySkyObject updates the button, the text and the
        // sky view.
        this.applySkyObject( extra.getString("skyObject").equalsIgnoreCase( "Sun" ) ? SkyState.SkyObject.Sun : SkyState.SkyObject.Moon );
        Toast.makeText(this, R.string.CameraRegularlyCalibrate, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Paired with onResume, which starts the sensor again and reopens the camera.
        this.orientationSensor.stop();
        this.releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause released the camera; coming back opens it again for the preview.
        if (this.camera == null) {
            // Skipped on the first resume after onCreate, which has already opened the camera.
            this.camera = openCamera();
            this.cp.setCamera(this.camera);
        }
        this.orientationSensor.start();
    }

}
