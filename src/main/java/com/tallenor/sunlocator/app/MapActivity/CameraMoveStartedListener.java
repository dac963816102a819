/*
 * Holds the map activity but does nothing when a camera move starts; the reason code passed in is
 * ignored.
 */
package com.tallenor.sunlocator.app.MapActivity;

import com.google.android.gms.maps.GoogleMap;

class CameraMoveStartedListener implements GoogleMap.OnCameraMoveStartedListener {
    final MapsActivity activity;

    CameraMoveStartedListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraMoveStarted(int i) {
    }
}
