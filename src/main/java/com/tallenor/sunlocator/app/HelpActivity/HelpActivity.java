/*
 * Builds a five-page help walkthrough on the intro-screen library, adding pages 1 to 5 in order.
 * Each page is a HelpFragment whose arguments carry the content layout under "help_layout" and the
 * page color under "background_color". HelpFragment.initializeView reads those same two keys when
 * its view is created. All five pages share the same background color.
 */
package com.tallenor.sunlocator.app.HelpActivity;

import android.os.Bundle;

import com.tallenor.sunlocator.lite.R;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class HelpActivity extends MaterialIntroActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    HelpFragment helpFragment1 = new HelpFragment();
    // Each page gets its own Bundle. The keys must match the ones HelpFragment reads, or getInt
    // there returns 0.
    Bundle bundle = new Bundle();
    bundle.putInt("help_layout", R.layout.help_layout_1);
    bundle.putInt("background_color", com.androidplot.R.color.off_white);
    helpFragment1.setArguments(bundle);
    super.addSlide(helpFragment1);

    HelpFragment helpFragment2 = new HelpFragment();
    bundle = new Bundle();
    bundle.putInt("help_layout", R.layout.help_layout_2);
    bundle.putInt("background_color", com.androidplot.R.color.off_white);
    helpFragment2.setArguments(bundle);
    super.addSlide(helpFragment2);

    HelpFragment helpFragment3 = new HelpFragment();
    bundle = new Bundle();
    bundle.putInt("help_layout", R.layout.help_layout_3);
    bundle.putInt("background_color", com.androidplot.R.color.off_white);
    helpFragment3.setArguments(bundle);
    super.addSlide(helpFragment3);

    HelpFragment helpFragment4 = new HelpFragment();
    bundle = new Bundle();
    bundle.putInt("help_layout", R.layout.help_layout_4);
    bundle.putInt("background_color", com.androidplot.R.color.off_white);
    helpFragment4.setArguments(bundle);
    super.addSlide(helpFragment4);

    HelpFragment helpFragment5 = new HelpFragment();
    bundle = new Bundle();
    bundle.putInt("help_layout", R.layout.help_layout_5);
    bundle.putInt("background_color", com.androidplot.R.color.off_white);
    helpFragment5.setArguments(bundle);
    super.addSlide(helpFragment5);
  }
}
