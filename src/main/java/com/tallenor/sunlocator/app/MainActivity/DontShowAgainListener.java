/*
 * Handles a button press by storing true under the "dontshowagain" preference key, when an editor
 * was supplied, and then dismissing the dialog it was given.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class DontShowAgainListener implements View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	DontShowAgainListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor  = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Don't show the dialog again.
		if ( editor != null ) {
			editor.putBoolean("dontshowagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
