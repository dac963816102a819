package com.tallenor.sunlocator.app.MapActivity;

import android.widget.CompoundButton;

/**
 * Locks the map to the starting place, or unlocks it.
 */
class LockPositionListener implements CompoundButton.OnCheckedChangeListener {
    final MapsActivity activity;

    LockPositionListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.setLocked(isChecked);
    }
}
