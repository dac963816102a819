package com.tallenor.sunlocator.app.sensor;

/**
 * Told after each new orientation reading, on the thread that started the sensor; the reading
 * itself is fetched with OrientationSensor.getOrientation.
 */
public interface OrientationListener {
    void onOrientationChanged();
}
