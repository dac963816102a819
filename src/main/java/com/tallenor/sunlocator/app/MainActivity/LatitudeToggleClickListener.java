/*
 * Reruns the DMS-to-decimal conversion on the coordinate dialog when the latitude sign toggle is
 * tapped, so the new sign reaches the decimal fields.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.view.View;

class LatitudeToggleClickListener implements View.OnClickListener {
    final CoordinatesDialogFragment fragment;

    LatitudeToggleClickListener(CoordinatesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.updateFromDms();
    }
}
