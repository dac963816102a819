/*
 * Calls invalidate on the given overlay; ArrowOverlay.requestRedraw runs it on the UI thread.
 */
package com.tallenor.sunlocator.app.CameraActivity;

class InvalidateRunnable implements Runnable {

    final ArrowOverlay overlay;

    InvalidateRunnable(ArrowOverlay overlay){
        this.overlay = overlay;
    }

    @Override
    public void run() {
        //repaint on ui thread
        overlay.invalidate();
    }
}
