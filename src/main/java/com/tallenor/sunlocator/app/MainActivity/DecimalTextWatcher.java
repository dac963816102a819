/*
 * Keeps the degrees/minutes/seconds fields in step with the decimal fields. Every edit of a
 * watched field calls back into the owning dialog fragment, which recomputes the other form.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * After any edit of a decimal field, recomputes the degrees/minutes/seconds fields.
 */
class DecimalTextWatcher implements TextWatcher {
    final CoordinatesDialogFragment fragment;

    DecimalTextWatcher(CoordinatesDialogFragment fragment) {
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
        // Runs once the edit is applied, so updateFromDecimal reads the field's final text; the
        // two earlier hooks stay empty.
        this.fragment.updateFromDecimal();
    }
}
