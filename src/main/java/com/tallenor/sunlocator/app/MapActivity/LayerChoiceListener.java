/*
 * Applies the map layer picked in the layer dialog by its list index, then stores that index under
 * "setLayerType" so the activity restores it once its map is ready.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LayerChoiceListener implements DialogInterface.OnClickListener {
    final MapTypeClickListener parent;

    LayerChoiceListener(MapTypeClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.setLayerType(which);
        SharedPreferences.Editor editor = parent.activity.preferences.edit();
        editor.putInt("setLayerType", which);
        editor.commit();
    }
}
