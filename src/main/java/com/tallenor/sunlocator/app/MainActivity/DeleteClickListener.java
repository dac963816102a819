/*
 * Asks for confirmation before deleting one saved position. A click opens a dialog naming the
 * entry at the stored index. One DeleteConfirmListener answers both buttons and deletes only on
 * Yes.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.AlertDialog;
import android.view.View;

import com.tallenor.sunlocator.lite.R;

// Listens for clicks
class DeleteClickListener implements View.OnClickListener {
    final PositionListActivity.PositionAdapter adapter;
    /**
     * Fixed when the listener is made. The name shown is read from adapter.names at click time.
     */
    final int position;

    DeleteClickListener(PositionListActivity.PositionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DeleteConfirmListener listener = new DeleteConfirmListener(this);
        (new AlertDialog.Builder(adapter.context))
                .setMessage(
                        adapter.activity.getString(R.string.TagDelete) + " '"
                                + adapter.names.get(position)
                                + "'?")
                .setPositiveButton(R.string.TagYes, listener)
                .setNegativeButton(adapter.activity.getString(R.string.TagNo), listener)
                .show();
    }
}
