package com.tallenor.sunlocator.app.MainActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page (in the store app, else on the web), marks the dialog as not to be
 * shown again and then closes it.
 */
final class RateNowClickListener implements View.OnClickListener {
	final Context context;
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	RateNowClickListener(Context context, SharedPreferences.Editor editor, Dialog dialog) {
		this.context = context;
		this.editor  = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		String appname = context.getPackageName();
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appname)));
		}
		// Don't show the dialog again.
		if ( editor != null ) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
