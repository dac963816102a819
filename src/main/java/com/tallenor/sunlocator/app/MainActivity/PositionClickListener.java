/*
 * Returns the clicked saved position to the caller, then closes the list. The name, latitude and
 * longitude go out under "name", "lat" and "long", the same keys
 * ChooseFromMapActivity.returnResult uses.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

// Listens for clicks
class PositionClickListener implements View.OnClickListener {
    final PositionListActivity.PositionAdapter adapter;
    /**
     * The index into both names and positions, fixed when the listener is made.
     */
    final int position;

    PositionClickListener(PositionListActivity.PositionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("name", adapter.names.get(position));
        intent.putExtra("lat", adapter.positions.get(position).latitude);
        intent.putExtra("long", adapter.positions.get(position).longitude);
        adapter.activity.setResult(Activity.RESULT_OK, intent);
        adapter.activity.finish();
    }
}
