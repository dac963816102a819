/*
 * Stand-in for io.github.dreierf.materialintroscreen.SlideFragment (material-intro-screen, not
 * served by a registry here): one page of an intro, with its background and button colours.
 */
package io.github.dreierf.materialintroscreen;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;

public abstract class SlideFragment extends Fragment {

    @ColorRes
    public abstract int backgroundColor();

    @ColorRes
    public abstract int buttonsColor();

    /** Reads the page's arguments; called by the page before it builds its view. */
    public void initializeView() {
    }
}
