/*
 * Whenever the sun seek bar's progress changes, by the user or by code, copies its date into the
 * shared sky state and rebuilds the info text and overlay; touch events are ignored.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.widget.SeekBar;

class TimeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final MapsActivity activity;

    TimeSeekListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.skyState.setDate(activity.sunSeekBar.getDate());
        activity.updateInfo();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
