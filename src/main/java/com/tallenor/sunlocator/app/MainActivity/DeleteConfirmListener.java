/*
 * Handles the buttons of the delete dialog. The No button does nothing here.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener source;

    DeleteConfirmListener(DeleteClickListener source) {
        this.source = source;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Removes the same index from names and positions so the two lists stay aligned, then
            // saves and refreshes the main list.
            source.adapter.names.remove(source.position);
            source.adapter.positions.remove(source.position);
            source.adapter.activity.savePositions();
            source.adapter.activity.mainAdapter.notifyDataSetChanged();
        }
    }
}
