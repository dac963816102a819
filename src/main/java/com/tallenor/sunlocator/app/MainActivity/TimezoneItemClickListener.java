/*
 * Returns the time zone of one list row to the caller. It puts the row's ID from the adapter's ids
 * list into the "timezone-name" extra, sets RESULT_OK and finishes the list activity.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TimezoneItemClickListener implements View.OnClickListener {
	final TimezoneListActivity.TimezoneAdapter owner;
	final int index;
	
	TimezoneItemClickListener(TimezoneListActivity.TimezoneAdapter mainAdapter, int index) {
		this.owner = mainAdapter;
		this.index = index;
	}
	
	public void onClick(View listItem) {
		Intent resultData = new Intent();
		resultData.putExtra("timezone-name", owner.ids.get(this.index));
		owner.activity.setResult(Activity.RESULT_OK, resultData);
		owner.activity.finish();
	}
}
