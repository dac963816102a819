package com.tallenor.sunlocator.app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's orientation as a rotation matrix, kept up to date from the sensors between start()
 * and stop().
 */
public abstract class OrientationSensor implements SensorEventListener {

    /** Thrown when the device has no rotation vector sensor. */
    public static class SensorUnavailableException extends Exception {
    }

    /** Thrown when the device lacks an accelerometer or a magnetometer. */
    public static class AccelerometerUnavailableException extends Exception {
    }

    final SensorManager sensorManager;
    final OrientationListener listener;
    /** Rotation from device to world coordinates (east, north, up), row-major 3x3. */
    final float[] rotationMatrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};

    OrientationSensor(SensorManager sensorManager, OrientationListener listener) {
        this.sensorManager = sensorManager;
        this.listener = listener;
    }

    abstract Sensor[] sensors();

    public void start() {
        for (Sensor sensor : sensors()) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Azimuth (from magnetic north), pitch and roll in radians, as SensorManager.getOrientation
     * gives them once the device axes are remapped so that axisX and axisY become the x and y axes.
     */
    public void getOrientation(float[] out, int axisX, int axisY) {
        float[] remapped = new float[9];
        SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, remapped);
        SensorManager.getOrientation(remapped, out);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
