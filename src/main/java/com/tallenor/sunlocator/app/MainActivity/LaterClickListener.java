/*
 * Closes the upgrade screen when its Later button is pressed, by finishing the activity it holds.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.view.View;

class LaterClickListener implements View.OnClickListener {
	final UpgradeActivity activity;
	
	LaterClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View view) {
		this.activity.finish();
	}
}
