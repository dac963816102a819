/*
 * Redraws the map overlay through the activity's refreshMap each time the map camera stops moving.
 */
package com.tallenor.sunlocator.app.MapActivity;

import com.google.android.gms.maps.GoogleMap;

class CameraIdleListener implements GoogleMap.OnCameraIdleListener {
    final MapsActivity activity;

    CameraIdleListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraIdle() {
        activity.refreshMap();
    }
}
