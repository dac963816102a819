/*
 * Builds the device orientation from two sensors. The latest accelerometer and magnetometer
 * readings are cached separately. Once both exist, each new event combines them into the rotation
 * matrix kept by OrientationSensor and then notifies the listener.
 */
package com.tallenor.sunlocator.app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** Orientation from gravity (accelerometer) and the earth's magnetic field (magnetometer). */
public class AccelerometerSensor extends OrientationSensor {
    private final Sensor accelerometer;
    private final Sensor magnetometer;
    private float[] gravity;
    private float[] geomagnetic;

    public AccelerometerSensor(SensorManager sensorManager, OrientationListener listener) throws AccelerometerUnavailableException {
        super(sensorManager, listener);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are required, so construction fails instead of creating an object whose
        // matrix could never be built.
        if (accelerometer == null || magnetometer == null) throw new AccelerometerUnavailableException();
    }

    @Override
    Sensor[] sensors() {
        return new Sensor[]{accelerometer, magnetometer};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values are cloned so the stored reading does not share the event's array.
            gravity = event.values.clone();
        } else {
            geomagnetic = event.values.clone();
        }
        // Until at least one reading from each sensor has arrived, there is nothing to combine and
        // the listener is not called.
        if (gravity == null || geomagnetic == null) return;
        // getRotationMatrix returns false when the readings can't give a rotation, for example in
        // free fall. In that case the previous matrix stays and no notification is sent.
        if (SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic)) listener.onOrientationChanged();
    }
}
