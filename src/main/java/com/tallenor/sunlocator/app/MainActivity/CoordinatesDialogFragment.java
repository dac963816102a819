/*
 * Keeps a decimal pair of fields and a degrees/minutes/seconds set of fields in step, validates
 * whichever form was edited, and stores the result in latitudeDecimal and longitudeDecimal.
 * updateFromDecimal and updateFromDms each set the shared updating flag before rewriting the other
 * form's fields. setText fires the TextWatchers registered in onCreateView, and while the flag is
 * set, a nested call to either method returns at once. hasValidResult and the OK button's enabled
 * state record whether the last conversion succeeded. confirm and cancel pass the outcome to the
 * listener obtained in onAttach and then dismiss.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;

import com.androidplot.R;

import java.util.Locale;

/**
 * Coordinate entry with two linked forms: decimal degrees, and degrees/minutes/seconds with sign
 * toggles. Editing one form rewrites the other. The result goes to the host activity through
 * CoordinatesListener.
 */
public class CoordinatesDialogFragment extends DialogFragment {
    /**
     * Filled from the "param1" and "param2" arguments in onCreate when arguments were supplied,
     * and null otherwise.
     */
    private String firstArgument;
    private String secondArgument;
    /**
     * Set in onAttach and cleared in onDetach; cancel and confirm call it, so they need the
     * fragment to be attached.
     */
    private CoordinatesListener listener;

    /**
     * Upper bound on latitude magnitude in both forms: a decimal latitude above 88 or below -88,
     * and DMS latitude degrees above 88, are marked red.
     */
    final int maxLatitude = 88;

    /**
     * True only after a conversion in either direction finished without errors; confirm sends the
     * stored coordinates only when it is set.
     */
    boolean hasValidResult = false;
    EditText decimalLatitudeField;
    EditText decimalLongitudeField;
    EditText latDegreesField;
    EditText lngDegreesField;
    EditText latMinutesField;
    EditText lngMinutesField;
    EditText latSecondsField;
    EditText lngSecondsField;
    ToggleButton latNegativeToggle;
    ToggleButton lngNegativeToggle;
    Button okButton;
    Button cancelButton;
    /**
     * One watcher instance is shared by both decimal fields, and the other by all six DMS fields.
     */
    TextWatcher decimalWatcher = new DecimalTextWatcher(this);
    TextWatcher dmsWatcher = new DmsTextWatcher(this);
    /**
     * Re-entrancy guard: true while an update method writes into the fields, so the text changes
     * it causes start no second conversion.
     */
    boolean updating = false;
    /**
     * Last successfully converted coordinates in signed decimal degrees; they keep their old
     * values when an update fails validation.
     */
    double latitudeDecimal = 0.0;
    double longitudeDecimal = 0.0;

    public CoordinatesDialogFragment() {
    }

    /**
     * Reports a refusal with zero coordinates before dismissing, while the listener set in
     * onAttach is still in place.
     */
    final void cancel() {
        this.listener.onCoordinatesSelected(false, 0.0D, 0.0D);
        this.dismiss();
    }

    final void confirm() {
        // With no valid result this behaves like cancel: accepted is false and both coordinates
        // are 0.
        if (this.hasValidResult) {
            this.listener.onCoordinatesSelected(true, this.latitudeDecimal, this.longitudeDecimal);
        } else {
            this.listener.onCoordinatesSelected(false, 0.0D, 0.0D);
        }

        this.dismiss();
    }

    public void updateFromDecimal() {
        if (!this.updating) {
            this.updating = true;
            System.out.println("DEC changed");
            // Emptying the DMS fields and disabling OK first means a failed validation leaves a
            // blank DMS form that cannot be confirmed. updating is already true here, so a nested
            // updateFromDms triggered by these writes returns at once.
            this.latDegreesField.setText("", TextView.BufferType.EDITABLE);
            this.latMinutesField.setText("", TextView.BufferType.EDITABLE);
            this.latSecondsField.setText("", TextView.BufferType.EDITABLE);
            this.lngDegreesField.setText("", TextView.BufferType.EDITABLE);
            this.lngMinutesField.setText("", TextView.BufferType.EDITABLE);
            this.lngSecondsField.setText("", TextView.BufferType.EDITABLE);
            this.okButton.setEnabled(false);
            // mutate gives this field's background its own drawable state, so the tint does not
            // spread to other views sharing that drawable. ap_black comes from the plotting
            // library's R imported above, while the layout and ids use the app's R written in
            // full.
            this.decimalLatitudeField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.decimalLongitudeField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            boolean valid = true;
            String latField = this.decimalLatitudeField.getText().toString();
            String lngField = this.decimalLongitudeField.getText().toString();
            double latitude = 0.0D;
            double longitude = 0.0D;
            // An empty field counts as 0, so typing only a latitude already converts, with
            // longitude 0.
            if (latField.isEmpty()) {
                latitude = 0.0D;
            } else {
                try {
                    // Double.parseDouble also accepts forms such as "1e1" or surrounding spaces;
                    // text it cannot read turns the field red and leaves latitude at 0.
                    latitude = Double.parseDouble(latField);
                } catch (NumberFormatException e) {
                    this.decimalLatitudeField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (!lngField.isEmpty()) {
                try {
                    longitude = Double.parseDouble(lngField);
                } catch (NumberFormatException e) {
                    this.decimalLongitudeField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            // These range checks still run after a parse failure, on the default 0, which passes
            // them; a failing check only adds the red tint and clears valid.
            if (Math.abs(longitude) > 180.0D) {
                this.decimalLongitudeField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            // Example: 89.5 is rejected here, while 88 and -88 themselves are accepted.
            if (Math.abs(latitude) > maxLatitude) {
                this.decimalLatitudeField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            // On failure the DMS fields stay blank, OK stays disabled and the stored coordinates
            // keep their previous values.
            if (!valid) {
                this.updating = false;
            } else {
                this.latitudeDecimal = latitude;
                this.longitudeDecimal = longitude;
                // The sign goes to the toggles, and the DMS fields hold magnitudes only.
                this.latNegativeToggle.setChecked(this.latitudeDecimal < 0.0D);
                this.lngNegativeToggle.setChecked(this.longitudeDecimal < 0.0D);
                // Casting the absolute value truncates, giving whole degrees. Worked example for
                // -33.8688: the toggle is checked and degrees are 33; 0.8688 × 60 = 52.128 gives
                // 52 minutes; 0.128 × 60 = 7.68 gives 7 seconds, truncated rather than rounded.
                int latDegrees = (int)Math.abs(latitude);
                int lngDegrees = (int)Math.abs(longitude);
                this.latDegreesField.setText(Integer.toString(latDegrees), TextView.BufferType.EDITABLE);
                this.lngDegreesField.setText(Integer.toString(lngDegrees), TextView.BufferType.EDITABLE);
                double latLeftover = (Math.abs(latitude) - latDegrees) * 60.0D;
                double lngLeftover = (Math.abs(longitude) - lngDegrees) * 60.0D;
                int latMinutes = (int)latLeftover;
                int lngMinutes = (int)lngLeftover;
                this.latMinutesField.setText(Integer.toString(latMinutes), TextView.BufferType.EDITABLE);
                this.lngMinutesField.setText(Integer.toString(lngMinutes), TextView.BufferType.EDITABLE);
                // Because seconds are truncated, a round trip can drift: 33°52'7" converts back to
                // 33.868611, which shows as 33.8686 rather than 33.8688.
                int latSeconds = (int)((latLeftover - latMinutes) * 60.0D);
                int lngSeconds = (int)((lngLeftover - lngMinutes) * 60.0D);
                this.latSecondsField.setText(Integer.toString(latSeconds), TextView.BufferType.EDITABLE);
                this.lngSecondsField.setText(Integer.toString(lngSeconds), TextView.BufferType.EDITABLE);
                // The flag and the OK button are set only after all six DMS fields and both
                // toggles hold the new values.
                this.hasValidResult = true;
                this.okButton.setEnabled(true);
                this.updating = false;
            }
        }
    }

    public void updateFromDms() {
        if (!this.updating) {
            this.updating = true;
            // Validity is dropped before anything else, so an earlier result cannot be confirmed
            // while this edit is checked. The decimal fields are emptied with updating already
            // set, so a nested updateFromDecimal returns at once.
            this.hasValidResult = false;
            this.decimalLatitudeField.setText("", TextView.BufferType.EDITABLE);
            this.decimalLongitudeField.setText("", TextView.BufferType.EDITABLE);
            this.okButton.setEnabled(false);

            System.out.println("DMS changed");
            // Every DMS tint is reset to black before checking, so only fields failing this pass
            // end up red.
            this.latDegreesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.latMinutesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.latSecondsField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.lngDegreesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.lngMinutesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            this.lngSecondsField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
            boolean valid = true;
            String latDegreesText = this.latDegreesField.getText().toString();
            String latMinutesText = this.latMinutesField.getText().toString();
            String latSecondsText = this.latSecondsField.getText().toString();
            String lngDegreesText = this.lngDegreesField.getText().toString();
            String lngMinutesText = this.lngMinutesField.getText().toString();
            String lngSecondsText = this.lngSecondsField.getText().toString();
            int latDegrees = 0;
            int latMinutes = 0;
            int latSeconds = 0;
            int lngDegrees = 0;
            int lngMinutes = 0;
            int lngSeconds = 0;
            // Each empty DMS field counts as 0, so "45" in latitude degrees alone means 45°0'0".
            if (latDegreesText.isEmpty()) {
                latDegrees = 0;
            } else {
                try {
                    // Read as decimal, so a leading 0 changes nothing: "08" is 8.
                    latDegrees = Integer.parseInt(latDegreesText);
                } catch (NumberFormatException e) {
                    this.latDegreesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (latMinutesText.isEmpty()) {
                latMinutes = 0;
            } else {
                try {
                    // Integer.parseInt rejects fractions such as "12.5" and numbers beyond the int
                    // range; either case turns the field red.
                    latMinutes = Integer.parseInt(latMinutesText);
                } catch (NumberFormatException e) {
                    this.latMinutesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (latSecondsText.isEmpty()) {
                latSeconds = 0;
            } else {
                try {
                    latSeconds = Integer.parseInt(latSecondsText);
                } catch (NumberFormatException e) {
                    this.latSecondsField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (lngDegreesText.isEmpty()) {
                lngDegrees = 0;
            } else {
                try {
                    lngDegrees = Integer.parseInt(lngDegreesText);
                } catch (NumberFormatException e) {
                    this.lngDegreesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (lngMinutesText.isEmpty()) {
                lngMinutes = 0;
            } else {
                try {
                    lngMinutes = Integer.parseInt(lngMinutesText);
                } catch (NumberFormatException e) {
                    this.lngMinutesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            if (lngSecondsText.isEmpty()) {
                lngSeconds = 0;
            } else {
                try {
                    lngSeconds = Integer.parseInt(lngSecondsText);
                } catch (NumberFormatException e) {
                    this.lngSecondsField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                    valid = false;
                }
            }

            // parseInt accepts a leading minus, but negative parts fail these checks, so the sign
            // can only come from the toggles.
            if (latDegrees < 0 || latDegrees > maxLatitude) {
                this.latDegreesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            // Minutes and seconds must each be 0 to 59; 60 is rejected rather than carried into
            // the next unit.
            if (latMinutes < 0 || latMinutes > 59) {
                this.latMinutesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            if (latSeconds < 0 || latSeconds > 59) {
                this.latSecondsField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            // Longitude degrees may reach 180, while latitude degrees may reach only maxLatitude.
            if (lngDegrees < 0 || lngDegrees > 180) {
                this.lngDegreesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            if (lngMinutes < 0 || lngMinutes > 59) {
                this.lngMinutesField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            if (lngSeconds < 0 || lngSeconds > 59) {
                this.lngSecondsField.getBackground().mutate().setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                valid = false;
            }

            // On failure the decimal fields stay blank, OK stays disabled and hasValidResult stays
            // false.
            if (!valid) {
                this.updating = false;
            } else {
                // Worked example: 51°28'40" gives 51 + 28/60 + 40/3600 = 51.477778. A checked
                // toggle then negates the whole sum.
                this.latitudeDecimal = latDegrees + latMinutes / 60.0D + latSeconds / 3600.0D;
                this.longitudeDecimal = lngDegrees + lngMinutes / 60.0D + lngSeconds / 3600.0D;
                if (this.latNegativeToggle.isChecked()) {
                    this.latitudeDecimal *= -1.0D;
                }

                if (this.lngNegativeToggle.isChecked()) {
                    this.longitudeDecimal *= -1.0D;
                }

                this.hasValidResult = true;
                // Locale.US keeps a dot as the decimal separator, so the text reads back through
                // Double.parseDouble. The field shows four decimals (51.4778), while
                // latitudeDecimal keeps full precision, and confirm sends that value. The updating
                // flag stops these writes from converting back into DMS.
                this.decimalLatitudeField.setText(String.format(Locale.US, "%.4f", this.latitudeDecimal), TextView.BufferType.EDITABLE);
                this.decimalLongitudeField.setText(String.format(Locale.US, "%.4f", this.longitudeDecimal), TextView.BufferType.EDITABLE);
                this.okButton.setEnabled(true);
                this.updating = false;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CoordinatesListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof CoordinatesListener) {
            this.listener = (CoordinatesListener)context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CoordinatesListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both argument fields stay null.
        if (this.getArguments() != null) {
            this.firstArgument = this.getArguments().getString("param1");
            this.secondArgument = this.getArguments().getString("param2");
        }
        // This sets the host activity's window, not the dialog's, so the activity resizes instead
        // of being covered when the soft keyboard opens.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(com.tallenor.sunlocator.lite.R.layout.fragment_coords_dialog, container, false);
        // Layout ids map as follows: editText and editText2 are decimal latitude and longitude,
        // editText3 to editText5 are latitude degrees, minutes and seconds, and editText6 to
        // editText8 are the same for longitude.
        this.decimalLatitudeField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText);
        this.decimalLongitudeField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText2);
        this.latDegreesField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText3);
        this.latMinutesField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText4);
        this.latSecondsField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText5);
        this.lngDegreesField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText6);
        this.lngMinutesField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText7);
        this.lngSecondsField = (EditText)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.editText8);
        // Watchers are added after inflation, so any text the layout itself sets starts no
        // conversion.
        this.decimalLatitudeField.addTextChangedListener(this.decimalWatcher);
        this.decimalLongitudeField.addTextChangedListener(this.decimalWatcher);
        this.latDegreesField.addTextChangedListener(this.dmsWatcher);
        this.latMinutesField.addTextChangedListener(this.dmsWatcher);
        this.latSecondsField.addTextChangedListener(this.dmsWatcher);
        this.lngDegreesField.addTextChangedListener(this.dmsWatcher);
        this.lngMinutesField.addTextChangedListener(this.dmsWatcher);
        this.lngSecondsField.addTextChangedListener(this.dmsWatcher);
        this.latNegativeToggle = (ToggleButton)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.toggleButton2);
        this.lngNegativeToggle = (ToggleButton)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.toggleButton3);
        // The toggles use click listeners rather than checked-change listeners, so only a tap
        // reconverts; setChecked in updateFromDecimal does not.
        this.latNegativeToggle.setOnClickListener(new LatitudeToggleClickListener(this));
        this.lngNegativeToggle.setOnClickListener(new LongitudeToggleClickListener(this));
        this.okButton = (Button)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.button13);
        this.cancelButton = (Button)dialogView.findViewById(com.tallenor.sunlocator.lite.R.id.button14);
        this.cancelButton.setOnClickListener(new CoordinatesCancelClickListener(this));
        this.okButton.setOnClickListener(new CoordinatesConfirmClickListener(this));
        // Same black starting tint the update methods apply before validating, so all eight fields
        // begin alike.
        this.latDegreesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.latMinutesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.latSecondsField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.lngDegreesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.lngMinutesField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.lngSecondsField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.decimalLatitudeField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        this.decimalLongitudeField.getBackground().mutate().setColorFilter(this.getResources().getColor(R.color.ap_black), PorterDuff.Mode.SRC_ATOP);
        return dialogView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference releases the detached activity; cancel and confirm after this
        // point have no listener to call.
        this.listener = null;
    }

    /**
     * Host contract: accepted is false when the dialog was cancelled or had no valid result, and
     * both coordinates are then 0.
     */
    public interface CoordinatesListener {
        void onCoordinatesSelected(boolean accepted, double latitude, double longitude);
    }
}
