/*
 * Shows one help page. onCreateView first copies the color and content layout from the arguments,
 * then inflates a shared frame and puts the chosen content inside its ScrollView. The library
 * reads the page colors from backgroundColor and buttonsColor.
 */
package com.tallenor.sunlocator.app.HelpActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.tallenor.sunlocator.lite.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

public class HelpFragment extends SlideFragment {

  /**
   * Holds this fallback only until initializeView replaces it with the "background_color"
   * argument.
   */
  int backgroundColor = com.androidplot.R.color.ap_black;
  int helpLayout;
  String label = "";
  String hint = "";

  @Override
  public int backgroundColor() {

    return backgroundColor;
  }

  @Override
  public int buttonsColor() {

    return R.color.colorAccent;
  }

  //region read arguments
  @Override
  public void initializeView() {

    Bundle args = getArguments();
    backgroundColor = args.getInt("background_color");
    helpLayout = args.getInt("help_layout");
  }
  //endregion

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // This must run before the inflate below, which needs helpLayout.
    initializeView();

    // Add main layout
    View view = inflater.inflate(R.layout.help_layout, container, false);

    // Add the selected layout
    View contentView = inflater.inflate(helpLayout, null, false);
    // The content is inflated without a parent and added as the ScrollView's child, since a
    // ScrollView holds only one direct child.
    ScrollView scroll = (ScrollView) view.findViewById(R.id.help_layout);
    scroll.addView(contentView);

    return view;
  }

  @Override
  public void setUserVisibleHint(boolean visible) {

    super.setUserVisibleHint(visible);
  }
}
