/*
 * Receives the PixelCopy result for the camera preview layer and passes the bitmap to the activity
 * as part 0, the camera slot, or reports the copy's result code as an error.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.view.PixelCopy;

class ScreenshotPartListener implements PixelCopy.OnPixelCopyFinishedListener{
    final CameraActivity activity;
    final Bitmap bitmap;
    final HandlerThread thread;
    ScreenshotPartListener(CameraActivity activity, Bitmap bitmap, HandlerThread thread){
        this.activity = activity;
        this.bitmap = bitmap;
        this.thread = thread;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        if(copyResult == PixelCopy.SUCCESS){
            activity.onScreenshotPart(bitmap, 0);
        } else {
            activity.onScreenshotError(copyResult, 0);
        }
        // Each capture starts a new HandlerThread for this single callback, so the thread is ended
        // here after success and after failure.
        thread.quitSafely();
    }
}
