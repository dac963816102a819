/*
 * Dialog click handler that takes no action, so only the dialog's own behaviour follows, such as
 * closing after a button press.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity.SaveLocationFragment owner;

    NoOpDialogClickListener(MainActivity.SaveLocationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
