/*
 * Robolectric tests that start CameraActivity with the same intent extras the main screen uses,
 * after a back camera and a fake rotation-vector sensor are registered before each test.
 * Orientation readings are pushed through FakeSensors, then the tests inspect the arrow flags, the
 * time and moon-phase views, the screenshot viewer intent, the preview camera after a pause, which
 * camera id was opened, and where SkyRenderer places its labels. Views are fetched by position
 * inside cameraFrame: child 0 is the CameraPreview, 1 the SkyGLView and 2 the ArrowOverlay, so
 * reordering that frame breaks these tests. Native graphics mode lets the saved PNG be decoded for
 * real.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import calendar.seasons.HorizontalPosition;

import com.tallenor.sunlocator.app.CameraActivity.shapes.SunPathOverlay;
import com.tallenor.sunlocator.app.MainActivity.UpgradeActivity;
import com.tallenor.sunlocator.app.SkyState;
import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.app.sensor.FakeSensors;
import com.tallenor.sunlocator.lite.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    /**
     * The same coordinates go into the intent and into the test's own sun and declination sums, so
     * both sides describe one place.
     */
    private static final double LAT = 47.37, LON = 8.54, ALTITUDE = 500;
    /**
     * Created in the setup and reused by point() for every orientation reading.
     */
    private Sensor rotation;

    @Before
    public void backCameraAndRotationSensor() {
        // Camera id 0 is registered as back-facing with a 90° sensor orientation;
        // onlyTheFirstBackCameraIsOpened adds id 1 on top of it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        rotation = FakeSensors.add(Sensor.TYPE_ROTATION_VECTOR);
    }

    private static GregorianCalendar date() {
        // clear() zeroes the seconds and milliseconds, so the intent's date and the sun position
        // the test computes refer to the exact same instant.
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("Europe/Zurich"));
        date.clear();
        date.set(2024, Calendar.JANUARY, 20, 12, 0);
        return date;
    }

    /** Started the way MainActivity.showCamera starts it. */
    private static ActivityController<CameraActivity> controller(String skyObject) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                .putExtra("date", date()).putExtra("latitude", LAT).putExtra("longitude", LON)
                .putExtra("altitude", ALTITUDE).putExtra("skyObject", skyObject);
        // setup() drives the activity through create, start and resume, so its views and sensor
        // listener exist on return.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /** Holds the phone upright, the camera turned to the azimuth and raised by the pitch. */
    private void point(double azimuth, double pitch) throws InterruptedException {
        Thread.sleep(60); // past the 50 ms throttle
        // The reading is built from two axis-angle turns: -azimuth degrees about z sets the
        // heading, and 90 + pitch degrees about x stands the flat phone upright, so that pitch 0
        // looks at the horizon.
        FakeSensors.send(rotation, FakeSensors.rotation(new double[]{-azimuth, 0, 0, 1}, new double[]{90 + pitch, 1, 0, 0}));
    }

    private static ArrowOverlay overlay(CameraActivity activity) {
        FrameLayout frame = activity.findViewById(R.id.cameraFrame);
        // Index 2 relies on the overlay being the third child added to cameraFrame.
        return (ArrowOverlay) frame.getChildAt(2);
    }

    @Test
    public void arrowsPointTowardTheSunUntilTheCameraFacesIt() throws InterruptedException {
        CameraActivity activity = controller("Sun").get();
        HorizontalPosition sun = SkyRenderer.bodyPosition(date(), LAT, LON, SkyState.SkyObject.Sun);
        // Declination is taken for the current clock time and subtracted from the true azimuth, so
        // the magnetic heading sent by the fake sensor plus declination lands on the sun.
        float declination = new GeomagneticField((float) LAT, (float) LON, (float) ALTITUDE, System.currentTimeMillis()).getDeclination();
        double magneticAzimuth = sun.getAzimuth() - declination;

        // Level, a quarter turn clockwise of the sun: the sun is to the left and above.
        for (int i = 0; i < 2; i++) point(magneticAzimuth + 90, 0);
        ArrowOverlay arrows = overlay(activity);
        assertTrue(arrows.leftArrow);
        assertTrue(arrows.upArrow);
        assertFalse(arrows.rightArrow);
        assertFalse(arrows.downArrow);

        // Aimed at the sun's own azimuth and altitude, no arrow may remain set.
        for (int i = 0; i < 2; i++) point(magneticAzimuth, sun.getAltitude());
        assertFalse(arrows.leftArrow || arrows.rightArrow || arrows.upArrow || arrows.downArrow);
    }

    @Test
    public void seekBarSetsTheTimeAndTheMoonShowsItsPhase() {
        CameraActivity activity = controller("Sun").get();
        TextView time = activity.findViewById(R.id.timeView);
        // The time view opens on the intent's date in dd-MMM-yyyy HH:mm form.
        assertTrue(time.getText().toString().startsWith("20-Jan-2024 12:00"));
        ((SunSeekBar) activity.findViewById(R.id.sunSeekBar)).setProgress(250); // 06:00
        assertTrue(time.getText().toString().startsWith("20-Jan-2024 06:00"));

        TextView phase = activity.findViewById(R.id.skyObjectChoiceText);
        // The phase text stays hidden until the sky-object choice is clicked.
        assertEquals(View.GONE, phase.getVisibility());
        activity.findViewById(R.id.skyObjectChoice).performClick();
        assertEquals(View.VISIBLE, phase.getVisibility());
        // 20 January 2024, 06:00: about 71% lit, waxing toward the full moon of the 25th.
        assertTrue(phase.getText().toString(), phase.getText().toString().matches("Moon phase: 7[01]% \\(waxing\\)"));
        // A BitmapDrawable shows that a phase image was actually set, not just left as the layout
        // default.
        assertTrue(((ImageView) activity.findViewById(R.id.moonPhaseImage)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void dayOfYearModeOpensTheUpgradeScreen() {
        CameraActivity activity = controller("Sun").get();
        // Choosing day-of-year mode starts UpgradeActivity, and the button keeps its time-of-day
        // label.
        activity.findViewById(R.id.seekButton).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(activity.getString(R.string.TagTimeOfDay), ((TextView) activity.findViewById(R.id.seekButton)).getText().toString());
    }

    @Test
    public void screenshotIsSavedAndOpenedThroughTheFileProvider() throws Exception {
        CameraActivity activity = controller("Sun").get();
        activity.findViewById(R.id.screenshotButton).performClick();
        Intent viewer = null;
        // The screenshot is written off the main thread; the loop polls up to 100 × 50 ms = 5 s,
        // idling the main looper each time so posted callbacks can start the viewer.
        for (int i = 0; i < 100 && viewer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(viewer);
        // The image must land in the cache's images folder, which the file provider exposes under
        // the images path.
        File image = new File(new File(activity.getCacheDir(), "images"), "shared_image.png");
        byte[] png = Files.readAllBytes(image.toPath());
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("image/png", viewer.getType());
        assertEquals(Uri.parse("content://com.tallenor.sunlocator.lite.sunlocatorfileprovider/images/shared_image.png"), viewer.getData());
        // Without the read grant the viewing app could not open the content URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void cameraComesBackAfterAPause() throws Exception {
        ActivityController<CameraActivity> controller = controller("Sun");
        // pause() then resume() is expected to reopen the camera that the pause released.
        controller.pause().resume();
        CameraPreview preview = (CameraPreview) ((FrameLayout) controller.get().findViewById(R.id.cameraFrame)).getChildAt(0);
        // Returning to the screen makes a new preview surface.
        preview.surfaceCreated(preview.getHolder());
        // Reads CameraPreview's private camera field by reflection; renaming that field breaks
        // this test.
        Field field = CameraPreview.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(preview);
        assertFalse(shadowOf(camera).isReleased());
        assertTrue(shadowOf(camera).isPreviewing());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void onlyTheFirstBackCameraIsOpened() {
        Camera.CameraInfo second = new Camera.CameraInfo();
        second.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A second back camera, id 1, is added after the setup's id 0.
        ShadowCamera.addCameraInfo(1, second);
        controller("Sun");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void skyPathsAreTheSunsAtThePlace() throws Exception {
        CameraActivity activity = controller("Moon").get();
        // Reads the private renderer field of the SkyGLView, which is cameraFrame's child 1.
        Field field = SkyGLView.class.getDeclaredField("renderer");
        field.setAccessible(true);
        SkyRenderer renderer = (SkyRenderer) field.get(((FrameLayout) activity.findViewById(R.id.cameraFrame)).getChildAt(1));
        // The GL surface comes after the start, before any orientation reading: the paths that it
        // builds take the renderer's place.
        assertEquals(LAT, renderer.latitude, 0);
        assertEquals(LON, renderer.longitude, 0);

        // The winter path is the sun's, whichever body is chosen when it is built.
        Field vertices = SunPathOverlay.class.getDeclaredField("vertices");
        vertices.setAccessible(true);
        // The vertices are compared with zero tolerance, so the two overlays must match bit for
        // bit.
        assertArrayEquals((float[]) vertices.get(new SunPathOverlay(date(), SkyState.SkyObject.Sun, LAT, LON)),
                (float[]) vertices.get(new SunPathOverlay(date(), SkyState.SkyObject.Moon, LAT, LON)), 0);
    }

    @Test
    public void skyLabelsSitWhereTheCameraSeesTheirDirections() {
        CameraActivity activity = controller("Sun").get();
        Map<String, int[]> placed = new HashMap<>();
        // The anonymous overlay records each addLabel call instead of drawing; white labels get an
        // " up" suffix so altitude labels don't overwrite azimuth labels with the same text.
        ArrowOverlay overlay = new ArrowOverlay(activity, null) {
            @Override
            public void addLabel(String text, int color, int size, int x, int y) {
                placed.put(text + (color == Color.WHITE ? " up" : ""), new int[]{x, y});
            }
        };
        // A camera that sees 60° by 45°, held upright and level toward north: 45° across the
        // screen's width, 60° along its height.
        SkyRenderer renderer = new SkyRenderer(activity, 60, 45, overlay);
        // The GL callbacks run in their real order with null GL arguments: create, size to 1000 ×
        // 2000, then one frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1000, 2000);
        renderer.onDrawFrame(null);

        // 20° east on the horizon lies tan 20° / tan 22.5° of the way to the right edge; its label
        // starts 10 px left of it.
        assertEquals(500 + 500 * Math.tan(Math.toRadians(20)) / Math.tan(Math.toRadians(22.5)) - 10, placed.get("20°")[0], 1);
        // y 1000 is half of the 2000 px height, where the level horizon lies.
        assertEquals(1000, placed.get("20°")[1], 1);
        // 10° above north lies tan 10° / tan 30° of the way to the top edge.
        assertEquals(500, placed.get("10° up")[0], 1);
        // tan 10° / tan 30° ≈ 0.176 / 0.577 ≈ 0.305, so y ≈ 1000 − 305 = 695.
        assertEquals(1000 - 1000 * Math.tan(Math.toRadians(10)) / Math.tan(Math.toRadians(30)), placed.get("10° up")[1], 1);
    }
}
