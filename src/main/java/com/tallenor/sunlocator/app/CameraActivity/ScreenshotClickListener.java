/*
 * Starts a screenshot capture in the activity when the screenshot button is clicked.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.view.View;

class ScreenshotClickListener implements View.OnClickListener {
    final CameraActivity activity;
    ScreenshotClickListener(CameraActivity app){
        this.activity = app;
    }

    @Override
    public void onClick(View v) {
        this.activity.takeScreenshot();
    }
}
