/*
 * Sends the user to the pro version's store listing when the upgrade button is clicked. It tries
 * the store app's market: link first and falls back to the web page.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UpgradeClickListener implements View.OnClickListener {
	final UpgradeActivity activity;
	
	UpgradeClickListener(UpgradeActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Opens the pro version's store page, in the store app or else on the web.
	 */
	public void onClick(View view) {
		// This is a fixed package id, not the running app's own package name.
		String appname = "com.tallenor.sunlocator.pro";
		try {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname)));
		} catch (ActivityNotFoundException anfe) {
			this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appname)));
		}
	}
}
