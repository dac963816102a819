/*
 * Flips the activity's time mode on each click: day-of-year becomes minute-of-day, any other mode
 * becomes day-of-year, and the activity decides what that request does.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.view.View;

import com.tallenor.sunlocator.app.SkyState;

class DateModeToggleListener implements View.OnClickListener {
    final MapsActivity activity;

    DateModeToggleListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.onTimeModeChanged(
                (activity.skyState.getTimeMode() == SkyState.TimeMode.DayOfYear) ? SkyState.TimeMode.MinuteOfDay : SkyState.TimeMode.DayOfYear
        );
    }
}
