/*
 * Seek bar listener that copies the seek bar's date into the activity's SkyState on every progress
 * change, whether from the user or not, then has the activity relabel and re-render; touch start
 * and stop are ignored.
 */
package com.tallenor.sunlocator.app.DayNightActivity;

import android.widget.SeekBar;

class TimeSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final DayNightActivity activity;

    TimeSeekListener(DayNightActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.sun.setDate(activity.timeSeekBar.getDate());
        activity.updateTime();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
