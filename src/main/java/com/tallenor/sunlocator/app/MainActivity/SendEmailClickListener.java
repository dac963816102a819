/*
 * Opens a chooser of apps that handle a mailto SENDTO intent, addressed to the app's fixed contact
 * address with the subject "Sun Locator", so only apps that handle mailto links are offered.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class SendEmailClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    SendEmailClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sun Locator");
        this.activity.startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }
}
