/*
 * Button click handler that toggles DayNightActivity between day-of-year and minute-of-day
 * seeking; any mode other than day of year switches to day of year.
 */
package com.tallenor.sunlocator.app.DayNightActivity;

import android.view.View;

class ModeClickListener implements View.OnClickListener {

    final DayNightActivity activity;

    ModeClickListener(DayNightActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        if (activity.sun.getTimeMode() == com.tallenor.sunlocator.app.SkyState.TimeMode.DayOfYear)
            activity.setMode(com.tallenor.sunlocator.app.SkyState.TimeMode.MinuteOfDay);
        else activity.setMode(com.tallenor.sunlocator.app.SkyState.TimeMode.DayOfYear);
    }
}
