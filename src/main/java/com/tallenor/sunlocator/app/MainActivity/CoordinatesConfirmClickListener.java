/*
 * Forwards a click on the coordinate dialog's OK button to its confirm method, which reports the
 * converted coordinates when they are valid.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.view.View;

class CoordinatesConfirmClickListener implements View.OnClickListener {
    final CoordinatesDialogFragment fragment;

    CoordinatesConfirmClickListener(CoordinatesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.confirm();
    }
}
