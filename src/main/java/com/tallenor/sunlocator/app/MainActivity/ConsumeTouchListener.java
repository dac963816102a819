/*
 * Returns true for every touch, so the event counts as handled and the view's own touch handling
 * is skipped.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event.
class ConsumeTouchListener implements View.OnTouchListener {
    final MainActivity.GraphLoadTask host;

    ConsumeTouchListener(MainActivity.GraphLoadTask host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
