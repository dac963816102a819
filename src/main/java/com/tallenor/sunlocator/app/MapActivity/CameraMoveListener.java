/*
 * Ties map camera movement to MapsActivity. Each camera-move callback, which fires repeatedly
 * while the map pans or zooms, makes the activity refresh its overlay.
 */
package com.tallenor.sunlocator.app.MapActivity;

import com.google.android.gms.maps.GoogleMap;

/**
 * Redraws the overlay while the map moves.
 */
class CameraMoveListener implements GoogleMap.OnCameraMoveListener {
    final MapsActivity activity;

    CameraMoveListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraMove() {
        activity.refreshMap();
    }
}
