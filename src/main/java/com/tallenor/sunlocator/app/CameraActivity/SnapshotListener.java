/*
 * Handles the result of a PixelCopy request. On success it passes the filled bitmap to the
 * activity as screenshot part 1; otherwise it passes the error code. In both cases it then calls
 * quitSafely on the handler thread that delivered the callback, which lets messages already due
 * finish first.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.PixelCopy;

class SnapshotListener implements PixelCopy.OnPixelCopyFinishedListener {


    final CameraActivity activity;
    final Bitmap bitmap;
    final HandlerThread thread;

    SnapshotListener(CameraActivity activity, Bitmap bitmap, HandlerThread thread){
        this.activity = activity;
        this.bitmap = bitmap;
        this.thread = thread;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if (copyResult == PixelCopy.SUCCESS) {

            activity.onScreenshotPart(bitmap, 1);

        } else {
            activity.onScreenshotError(copyResult, 1);
        }
        thread.quitSafely();

    }

}
