package com.tallenor.sunlocator.app.MainActivity;

class MapCameraListener implements com.google.android.gms.maps.GoogleMap.OnCameraMoveListener,
        com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener {
    final ChooseFromMapActivity activity;

    MapCameraListener(ChooseFromMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call resyncs the activity's state from the map through syncFromMap.
     */
    @Override
    public void onCameraMove() {
        this.activity.syncFromMap();
    }

    /**
     * A pan by the user leaves the searched place, so its name no longer goes with the result.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        if (reason == REASON_GESTURE) this.activity.placeName = "";
    }
}
