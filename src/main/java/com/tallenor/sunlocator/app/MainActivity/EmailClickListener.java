/*
 * Opens an email composer addressed to the app's contact address with the subject "Sun Locator".
 * It then records the same "dontshowagain" flag as DontShowAgainListener and dismisses the dialog.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class EmailClickListener implements View.OnClickListener {
	final Context context;
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	EmailClickListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
		this.context = context;
		this.editor  = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@app.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sun Locator");
		// ACTION_SENDTO with a mailto URI matches only apps that handle mailto links, and the
		// chooser lets the user pick one of them.
		context.startActivity(Intent.createChooser(emailIntent, "Send email..."));
		// Don't show the dialog again.
		if ( editor != null ) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
	
}
