/*
 * Walks HelpActivity's five pages with its Next and Back buttons and checks that Next on the last
 * page finishes the activity. The page shown is identified by the help_layout argument of the
 * first fragment.
 */
package com.tallenor.sunlocator.app.HelpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.tallenor.sunlocator.lite.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private static int shownPage(HelpActivity activity) {
        Fragment shown = activity.getSupportFragmentManager().getFragments().get(0);
        // Maps the layout id to its 1-based page number; −1 means the fragment holds none of the
        // five layouts.
        int layout = shown.getArguments().getInt("help_layout");
        int[] pages = {R.layout.help_layout_1, R.layout.help_layout_2, R.layout.help_layout_3, R.layout.help_layout_4, R.layout.help_layout_5};
        for (int i = 0; i < pages.length; i++) if (pages[i] == layout) return i + 1;
        return -1;
    }

    private static void press(HelpActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Buttons are found by their visible text, and the first match is clicked, so each label
        // must appear only once on screen.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void nextAndBackWalkThroughTheFivePagesAndTheLastNextFinishes() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(1, shownPage(activity));
        ArrayList<View> title = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(title, activity.getString(R.string.HelpTitle1), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());

        for (int page = 2; page <= 5; page++) {
            press(activity, "Next");
            assertEquals(page, shownPage(activity));
        }
        // Back from page 5 goes to 4; Next then returns to 5 without finishing, and only a second
        // Next finishes.
        press(activity, "Back");
        assertEquals(4, shownPage(activity));
        press(activity, "Next");
        assertFalse(activity.isFinishing());
        press(activity, "Next");
        assertTrue(activity.isFinishing());
    }
}
