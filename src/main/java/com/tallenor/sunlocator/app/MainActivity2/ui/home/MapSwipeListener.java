/*
 * Acts on downward flings over the home screen's root view: below half sheet progress, it calls a
 * MotionLayout method on the fragment's root.
 */
package com.tallenor.sunlocator.app.MainActivity2.ui.home;

import android.content.Context;

import androidx.constraintlayout.motion.widget.MotionLayout;

class MapSwipeListener extends HomeFragment.SwipeListener {
    final HomeFragment homeFragment;

    @Override
    public void onSwipeDown() {
        if (homeFragment.slideOffset<.5) {
            ((MotionLayout) homeFragment.getRootView()).B0();
        }
    }

    MapSwipeListener(HomeFragment homeFragment, Context ctx){
        homeFragment.super(ctx);
        this.homeFragment = homeFragment;
    }
}
