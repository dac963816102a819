package com.tallenor.sunlocator.app.MapActivity;

import android.widget.CompoundButton;

/**
 * Turns the map with the compass, or stops turning it.
 */
class CompassDirectionListener implements CompoundButton.OnCheckedChangeListener {
    final MapsActivity activity;

    CompassDirectionListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setCompassEnabled(isChecked);
    }
}
