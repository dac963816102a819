package com.tallenor.sunlocator.app.MainActivity;

class MapCameraIdleListener implements com.google.android.gms.maps.c_2.b_2 {
    final ChooseFromMapActivity activity;

    MapCameraIdleListener(ChooseFromMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call resyncs the activity's state from the map through syncFromMap.
     */
    @Override
    public void e() {
        this.activity.syncFromMap();
    }
}
