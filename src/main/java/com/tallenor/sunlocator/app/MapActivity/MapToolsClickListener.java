package com.tallenor.sunlocator.app.MapActivity;

import android.view.View;

/**
 * Slides the map tools panel in or out.
 */
class MapToolsClickListener implements View.OnClickListener {
    final MapsActivity activity;

    MapToolsClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.togglePanel();
    }
}
