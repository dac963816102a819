/*
 * Switches between sun and moon on each click of the sky object button; any current value other
 * than Moon, including null, switches to Moon.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.view.View;

import com.tallenor.sunlocator.app.SkyState;

class SkyObjectToggleListener implements View.OnClickListener {
    final CameraActivity activity;
    SkyObjectToggleListener(CameraActivity app){
        this.activity = app;
    }

    @Override
    public void onClick(View view) {
        this.activity.applySkyObject( this.activity.sky.getSkyObject() == SkyState.SkyObject.Moon ? SkyState.SkyObject.Sun : SkyState.SkyObject.Moon);
    }
}
