/*
 * Appends the main activity's current position, under a name typed in the dialog, as one
 * "name;latitude;longitude" line to the app-private file SunLocatorPositionList. On success it
 * shows a confirmation, makes the saved name current and refreshes the UI. On an I/O error it
 * shows an error message and changes nothing else.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.tallenor.sunlocator.lite.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

class SaveLocationClickListener implements DialogInterface.OnClickListener {
    final MainActivity.SaveLocationFragment owner;
    final EditText nameInput;

    SaveLocationClickListener(MainActivity.SaveLocationFragment owner, EditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String providedName = this.nameInput.getText().toString().trim();
        // A blank or whitespace-only name falls back to the default string resource.
        String locationName = providedName.isEmpty() ? this.owner.getString(R.string.LocationSavingNewPosition) : providedName;
        // Removing semicolons and turning newlines into spaces keeps each entry on one line with
        // exactly three fields.
        locationName = locationName.replace(";", "").replace("\n", " ");
        NumberFormat formatter = DecimalFormat.getInstance(Locale.US);
        // US locale gives a dot separator; at most four decimals are kept and trailing zeros are
        // dropped, so 51.477778 becomes "51.4778" and 10.5 stays "10.5".
        formatter.setMaximumFractionDigits(4);
        String entry = locationName + ";" + formatter.format(((MainActivity)this.owner.getActivity()).position.latitude) + ";" + formatter.format(((MainActivity)this.owner.getActivity()).position.longitude) + "\n";
        try {
            FileOutputStream outputStream = ((MainActivity)this.owner.getActivity()).openFileOutput("SunLocatorPositionList", Context.MODE_APPEND);
            try {
                outputStream.write(entry.getBytes());
            } finally {
                // Closing in finally also runs when the write fails; an IOException from either
                // step reaches the catch below.
                outputStream.close();
            }
            ((MainActivity)this.owner.getActivity()).showMessage(this.owner.getString(R.string.LocationSavingLocationSaved));
            ((MainActivity)this.owner.getActivity()).locationName = locationName;
            ((MainActivity)this.owner.getActivity()).updateUi();
        } catch (IOException e) {
            ((MainActivity)this.owner.getActivity()).showMessage(this.owner.getString(R.string.LocationSavingErrorSaving));
        }

    }
}
