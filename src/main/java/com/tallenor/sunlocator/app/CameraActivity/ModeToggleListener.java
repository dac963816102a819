/*
 * Toggles the time mode when the seek button is clicked: MinuteOfDay asks for DayOfYear and
 * DayOfYear asks for MinuteOfDay, while applyTimeMode decides what each request does.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.view.View;

import com.tallenor.sunlocator.app.SkyState;

class ModeToggleListener implements View.OnClickListener {
    final CameraActivity activity;
    ModeToggleListener(CameraActivity toActivity){
        this.activity = toActivity;
    }

    @Override public void onClick(View view) {
        this.activity.applyTimeMode( this.activity.sky.getTimeMode() == SkyState.TimeMode.DayOfYear ?
                SkyState.TimeMode.MinuteOfDay :
                SkyState.TimeMode.DayOfYear );
    }
}
