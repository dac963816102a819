/*
 * Forwards the tower height switch's checked state to MapsActivity, which handles the toggle.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.widget.CompoundButton;

/**
 * Switches the tower height on or off.
 */
class TowerHeightSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MapsActivity activity;

    TowerHeightSwitchListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Passes the new state as given; the switch view itself is not used.
        activity.handleTowerHeightToggle(isChecked);
    }
}
