/*
 * Keeps the decimal fields in step with the degrees/minutes/seconds fields. Every edit of a
 * watched field calls back into the owning dialog fragment, which recomputes the decimal form.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * After any edit of a degrees/minutes/seconds field, recomputes the decimal fields.
 */
class DmsTextWatcher implements TextWatcher {
    final CoordinatesDialogFragment fragment;

    DmsTextWatcher(CoordinatesDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once the edit is applied, so updateFromDms sees the final contents of the field.
        this.fragment.updateFromDms();
    }
}
