/*
 * Helpers for Robolectric's shadow SensorManager: register a sensor of a given type, push an event
 * to the registered listeners, and build rotation-vector values from a sequence of axis–angle
 * turns. A shared static counter stamps each event with a timestamp one above the last one sent.
 */
package com.tallenor.sunlocator.app.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Sensors for Robolectric's SensorManager, and device orientations as rotation vectors. */
public class FakeSensors {
    /**
     * Pre-incremented in send, so the first event has timestamp 1.
     */
    private static long timestamp = 0;

    /**
     * Looks up the application's sensor service on every call.
     */
    public static ShadowSensorManager manager() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Tests call this before starting an activity, so the sensor exists when listeners register.
     */
    public static Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        manager().addSensor(sensor);
        return sensor;
    }

    public static void send(Sensor sensor, float... values) {
        manager().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(++timestamp).build());
    }

    /** Rotation vector {x, y, z, w} of turns applied in order: each a {degrees, axisX, axisY, axisZ}. */
    public static float[] rotation(double[]... turns) {
        double[] q = {0, 0, 0, 1};
        for (double[] turn : turns) {
            // Quaternions use half the turn angle: −120° gives a half angle of −60°.
            double half = Math.toRadians(turn[0]) / 2;
            // The axis is used as given and not normalized, so it must be unit length. {−120, 0,
            // 0, 1} gives {0, 0, −0.866, 0.5}.
            double[] r = {turn[1] * Math.sin(half), turn[2] * Math.sin(half), turn[3] * Math.sin(half), Math.cos(half)};
            // Hamilton product of the running value q and the new turn r, with the new turn on the
            // right. From the identity start, a single turn yields r itself.
            q = new double[]{
                    q[3] * r[0] + q[0] * r[3] + q[1] * r[2] - q[2] * r[1],
                    q[3] * r[1] - q[0] * r[2] + q[1] * r[3] + q[2] * r[0],
                    q[3] * r[2] + q[0] * r[1] - q[1] * r[0] + q[2] * r[3],
                    q[3] * r[3] - q[0] * r[0] - q[1] * r[1] - q[2] * r[2]};
        }
        // Returned in {x, y, z, w} order as floats, the form passed to send as rotation-vector
        // values.
        return new float[]{(float) q[0], (float) q[1], (float) q[2], (float) q[3]};
    }
}
