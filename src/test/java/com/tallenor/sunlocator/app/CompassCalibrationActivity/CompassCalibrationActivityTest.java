/*
 * Tests that CompassCalibrationActivity turns orientation readings into drawn azimuth, pitch and
 * roll texts. It uses the rotation vector when that sensor exists and the accelerometer plus
 * magnetometer otherwise; with neither sensor it shows a toast, finishes and registers no
 * listener. Legacy graphics mode is used because there ShadowCanvas records the text drawn on a
 * canvas, which shownTexts reads back.
 */
package com.tallenor.sunlocator.app.CompassCalibrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;

import com.tallenor.sunlocator.app.sensor.FakeSensors;
import com.tallenor.sunlocator.lite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CompassCalibrationActivityTest {

    /** The texts the calibration view draws. */
    private static List<String> shownTexts(CompassCalibrationActivity activity) {
        // The view is measured and laid out at 800 × 800 before drawing, since the test draws it
        // straight onto its own bitmap canvas.
        CompassCalibrationView view = activity.findViewById(R.id.compasscalibrationview);
        view.measure(800, 800);
        view.layout(0, 0, 800, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        // Collects every string the draw call passed to the canvas, in drawing order.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    public void rotationVectorReadingIsShownAsAzimuthPitchAndRoll() {
        Sensor rotation = FakeSensors.add(Sensor.TYPE_ROTATION_VECTOR);
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).setup().get();
        // Turned 120° from north toward east, top edge raised 30°, rolled 20°.
        FakeSensors.send(rotation, FakeSensors.rotation(new double[]{-120, 0, 0, 1}, new double[]{30, 1, 0, 0}, new double[]{20, 0, 1, 0}));

        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Azimuth: 120°"));
        assertTrue(texts.toString(), texts.contains("Pitch: 30.0°"));
        assertTrue(texts.toString(), texts.contains("Roll: 20.0°"));
    }

    @Test
    public void withoutRotationVectorTheAccelerometerAndMagnetometerAreUsed() {
        Sensor accelerometer = FakeSensors.add(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = FakeSensors.add(Sensor.TYPE_MAGNETIC_FIELD);
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).setup().get();
        // Lying flat; the field's northward part points to the device's left: it faces east.
        FakeSensors.send(accelerometer, 0f, 0f, 9.81f);
        FakeSensors.send(magnetometer, -20f, 0f, -40f);

        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Azimuth: 90°"));
        // Either sign of zero is accepted, because a flat reading can come out as negative zero.
        assertTrue(texts.toString(), texts.contains("Pitch: 0.0°") || texts.contains("Pitch: -0.0°"));
    }

    @Test
    public void withoutSensorsTheScreenSaysSoAndCloses() {
        // Only create() is run, and no fake sensor was added, so the activity must give up during
        // creation.
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).create().get();
        assertEquals(activity.getString(R.string.CameraCannotAccessCompass), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No sensor listener may be left registered after giving up.
        assertEquals(0, FakeSensors.manager().getListeners().size());
    }
}
