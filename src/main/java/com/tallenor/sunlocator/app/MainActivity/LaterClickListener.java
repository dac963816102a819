package com.tallenor.sunlocator.app.MainActivity;

import android.view.View;

class LaterClickListener implements View.OnClickListener {
	final UpgradeActivity activity;
	
	LaterClickListener(UpgradeActivity ma) {
		this.activity = ma;
	}
	
	/**
	 * Closes the upgrade screen and does nothing else.
	 */
	public void onClick(View view) {
		this.activity.finish();
	}
}
