/*
 * Stores 0 as a long under "launch_count", when an editor was supplied, and commits it
 * synchronously. The dialog is then dismissed, even when the editor is null.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class ResetLaunchCountListener implements View.OnClickListener {
	final SharedPreferences.Editor editor;
	final Dialog dialog;
	
	ResetLaunchCountListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor  = editor;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Reset the launch counter.
		if ( editor != null ) {
			editor.putLong("launch_count", 0);
			editor.commit();
		}
		dialog.dismiss();
	}
}
