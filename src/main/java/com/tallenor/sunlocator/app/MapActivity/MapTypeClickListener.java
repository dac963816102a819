/*
 * Opens a dialog listing four map layers on click. The order of the names fixes the index
 * LayerChoiceListener receives, so Normal at 0 through Hybrid at 3 must stay in step with the
 * activity's setLayerType switch.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.app.AlertDialog;
import android.view.View;

import com.tallenor.sunlocator.lite.R;

class MapTypeClickListener implements View.OnClickListener {
    final MapsActivity activity;

    MapTypeClickListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final CharSequence[] items = {
                "Normal", "Satellite", "Terrain", "Hybrid"
        };
        builder.setTitle(R.string.MapsMapLayer);
        builder.setItems(items, new LayerChoiceListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
