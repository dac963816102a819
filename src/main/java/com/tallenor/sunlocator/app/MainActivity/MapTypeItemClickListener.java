/*
 * Passes the tapped list position, in the order of the labels built by the owner listener,
 * straight to the owning activity's setMapType.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.DialogInterface;

class MapTypeItemClickListener implements DialogInterface.OnClickListener {
    final MapLayerButtonClickListener owner;

    MapTypeItemClickListener(MapLayerButtonClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.activity.setMapType(which);
    }
}
