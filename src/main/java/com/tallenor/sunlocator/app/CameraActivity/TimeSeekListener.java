/*
 * Turns each seek bar move into a new sky date and refreshes the camera screen.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.widget.SeekBar;

class TimeSeekListener implements SeekBar.OnSeekBarChangeListener{
    final CameraActivity activity;
    TimeSeekListener(CameraActivity activity){
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.sky.setDate( this.activity.seekBar.getDate() );
        this.activity.refreshSky();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
