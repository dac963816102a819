/*
 * Opens a list dialog of four map types when the layer button is tapped. The position of the
 * chosen entry, from 0 for Normal to 3 for Hybrid, goes through MapTypeItemClickListener to the
 * activity's setMapType.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.AlertDialog;
import android.view.View;

import com.tallenor.sunlocator.lite.R;

class MapLayerButtonClickListener implements View.OnClickListener {
    final ChooseFromMapActivity activity;

    MapLayerButtonClickListener(ChooseFromMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        CharSequence[] items = new CharSequence[]{"Normal", "Satellite", "Terrain", "Hybrid"};
        builder.setTitle(R.string.MapsMapLayer);
        builder.setItems(items, new MapTypeItemClickListener(this));
        builder.create().show();
    }
}
