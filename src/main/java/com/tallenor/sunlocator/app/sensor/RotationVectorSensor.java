/*
 * Builds the device orientation from the single fused rotation vector sensor. Each event is turned
 * straight into the rotation matrix held by OrientationSensor, and the listener is told after
 * every update.
 */
package com.tallenor.sunlocator.app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** Orientation from the fused rotation vector sensor. */
public class RotationVectorSensor extends OrientationSensor {
    private final Sensor rotationVector;

    public RotationVectorSensor(SensorManager sensorManager, OrientationListener listener) throws SensorUnavailableException {
        super(sensorManager, listener);
        rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector == null) throw new SensorUnavailableException();
    }

    @Override
    Sensor[] sensors() {
        return new Sensor[]{rotationVector};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Overwrites the shared 3x3 matrix in place. Unlike the two-sensor variant, every event
        // yields a complete reading.
        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        listener.onOrientationChanged();
    }
}
