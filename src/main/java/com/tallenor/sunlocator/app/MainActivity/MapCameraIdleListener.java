package com.tallenor.sunlocator.app.MainActivity;

class MapCameraIdleListener implements com.google.android.gms.maps.GoogleMap.OnCameraMoveListener {
    final ChooseFromMapActivity activity;

    MapCameraIdleListener(ChooseFromMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call resyncs the activity's state from the map through syncFromMap.
     */
    @Override
    public void onCameraMove() {
        this.activity.syncFromMap();
    }
}
