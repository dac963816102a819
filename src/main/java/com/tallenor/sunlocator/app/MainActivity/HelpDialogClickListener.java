/*
 * Opens the help screen: a click on any button of a dialog using this listener starts HelpActivity
 * from the main activity with an explicit intent, whichever button it was.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.DialogInterface;
import android.content.Intent;

import com.tallenor.sunlocator.app.HelpActivity.HelpActivity;

class HelpDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    HelpDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent helpIntent = new Intent(this.activity, HelpActivity.class);
        this.activity.startActivity(helpIntent);
    }
}
