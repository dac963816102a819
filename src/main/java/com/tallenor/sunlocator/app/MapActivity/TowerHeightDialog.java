/*
 * Builds a dialog from a number field (default 100) and a metres/feet toggle, then reports the
 * choice to the host activity through TowerHeightListener. The listener is taken in onAttach, and
 * the views made in onCreateDialog are read later in onClick. OK sends the parsed number and the
 * toggle state, Cancel sends 0 with the toggle state, and a dismissal that reaches onCancel sends
 * 0 in metres.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.tallenor.sunlocator.lite.R;

/**
 * Asks for the height of the object whose shadow the map shows, in metres or feet. OK passes the
 * height and unit to the host activity; cancelling passes a height of 0.
 */
public class TowerHeightDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private TowerHeightListener listener;
    private EditText heightField;
    private ToggleButton feetToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TowerHeightListener, or this cast throws
        // ClassCastException.
        this.listener = (TowerHeightListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        heightField = new EditText(getActivity());
        heightField.setInputType(InputType.TYPE_CLASS_NUMBER);
        heightField.setText("100");
        feetToggle = new ToggleButton(getActivity());
        feetToggle.setTextOn("ft");
        feetToggle.setTextOff("m");
        feetToggle.setChecked(false);
        LinearLayout layout = new LinearLayout(getActivity());
        // Width 0 with weight 1 gives the field all the width the toggle leaves free.
        layout.addView(heightField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(feetToggle);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.MapsSundialHeight)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int height = 0;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                // An empty field or a number too large for int, such as "99999999999", throws here
                // and is reported as 0.
                height = Integer.parseInt(heightField.getText().toString());
            } catch (NumberFormatException e) {
                height = 0;
            }
        }
        // Cancel also reaches this line, with height still 0.
        listener.onTowerHeightSet(height, feetToggle.isChecked());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Unchecked means metres, whatever the toggle shows.
        listener.onTowerHeightSet(0, false);
    }

    public interface TowerHeightListener {
        void onTowerHeightSet(int height, boolean imperialUnits);
    }
}
