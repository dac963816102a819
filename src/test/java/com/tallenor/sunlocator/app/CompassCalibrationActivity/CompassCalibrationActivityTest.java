package com.tallenor.sunlocator.app.CompassCalibrationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tallenor.sunlocator.lite.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CompassCalibrationActivityTest {

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    private static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors().addSensor(sensor);
        return sensor;
    }

    private static void send(Sensor sensor, float... values) {
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(1).build());
    }

    /** The texts the calibration view draws. */
    private static List<String> shownTexts(CompassCalibrationActivity activity) {
        CompassCalibrationView view = activity.findViewById(R.id.compasscalibrationview);
        view.measure(800, 800);
        view.layout(0, 0, 800, 800);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    /** Unit quaternion {x, y, z, w} of a turn by degrees about the axis. */
    private static double[] turn(double degrees, double ax, double ay, double az) {
        double half = Math.toRadians(degrees) / 2;
        return new double[]{ax * Math.sin(half), ay * Math.sin(half), az * Math.sin(half), Math.cos(half)};
    }

    private static double[] times(double[] a, double[] b) {
        return new double[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    @Test
    public void rotationVectorReadingIsShownAsAzimuthPitchAndRoll() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).setup().get();
        // Turned 120° from north toward east, top edge raised 30°, rolled 20°.
        double[] q = times(times(turn(-120, 0, 0, 1), turn(30, 1, 0, 0)), turn(20, 0, 1, 0));
        send(rotation, (float) q[0], (float) q[1], (float) q[2], (float) q[3]);

        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Azimuth: 120°"));
        assertTrue(texts.toString(), texts.contains("Pitch: 30.0°"));
        assertTrue(texts.toString(), texts.contains("Roll: 20.0°"));
    }

    @Test
    public void withoutRotationVectorTheAccelerometerAndMagnetometerAreUsed() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).setup().get();
        // Lying flat; the field's northward part points to the device's left: it faces east.
        send(accelerometer, 0f, 0f, 9.81f);
        send(magnetometer, -20f, 0f, -40f);

        List<String> texts = shownTexts(activity);
        assertTrue(texts.toString(), texts.contains("Azimuth: 90°"));
        assertTrue(texts.toString(), texts.contains("Pitch: 0.0°") || texts.contains("Pitch: -0.0°"));
    }

    @Test
    public void withoutSensorsTheScreenSaysSoAndCloses() {
        CompassCalibrationActivity activity = Robolectric.buildActivity(CompassCalibrationActivity.class).create().get();
        assertEquals(activity.getString(R.string.CameraCannotAccessCompass), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(0, sensors().getListeners().size());
    }
}
