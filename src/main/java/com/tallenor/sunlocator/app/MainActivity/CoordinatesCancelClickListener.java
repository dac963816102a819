/*
 * Forwards a click on the coordinate dialog's cancel button to its cancel method, which reports no
 * selection and closes the dialog.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.view.View;

class CoordinatesCancelClickListener implements View.OnClickListener {
    final CoordinatesDialogFragment fragment;

    CoordinatesCancelClickListener(CoordinatesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.cancel();
    }
}
