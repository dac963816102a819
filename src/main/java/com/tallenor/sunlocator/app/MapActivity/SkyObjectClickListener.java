/*
 * Handles the sun/moon button on the map screen by toggling which sky object MapsActivity shows.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.view.View;

import com.tallenor.sunlocator.app.SkyState;

/**
 * Switches the map between the sun and the moon.
 */
class SkyObjectClickListener implements View.OnClickListener {
    final MapsActivity activity;

    SkyObjectClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reads the current object from the activity's skyState. Sun becomes Moon, and any other
        // value becomes Sun.
        activity.updateSkyObject(activity.skyState.getSkyObject() == SkyState.SkyObject.Sun ? SkyState.SkyObject.Moon : SkyState.SkyObject.Sun);
    }
}
