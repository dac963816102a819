/*
 * Tests the rate prompt that MainActivity shows at launch. Each case seeds the rater's preferences
 * with a launch count and a first-launch time, launches through MainScreen.launched, then checks
 * whether the dialog appears and what each of its four buttons writes to the preferences or
 * starts.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainScreen.launched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tallenor.sunlocator.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRateHelperTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.tallenor.sunlocator.lite.apprater", Context.MODE_PRIVATE);
    }

    /** Starts the app after the given launches, the first of them the given days ago. */
    private static MainActivity launchAfter(long launches, long daysAgo) {
        // clear() drops any earlier flag, and commit() writes synchronously, so the launch that
        // follows reads exactly these values.
        preferences().edit().clear().putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
        // Resetting ShadowDialog means prompt() only sees dialogs opened by this launch.
        ShadowDialog.reset();
        return launched();
    }

    private static Dialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is counted as the prompt only while showing and only if it holds the rate
        // button.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.d_apprate_button1) != null ? dialog : null;
    }

    @Test
    public void promptComesAfterFiveLaunchesAndFiveDays() {
        // Each launch adds one to the count: 3 becomes 4 here, under five launches, so no prompt;
        // 9 launches but only 4 days also gives none; 4 launches at 6 days reach 5 and 5+ days, so
        // the prompt shows.
        launchAfter(3, 30);
        assertNull(prompt());
        assertEquals(4, preferences().getLong("launch_count", 0));
        launchAfter(9, 4);
        assertNull(prompt());
        launchAfter(4, 6);
        assertTrue(prompt() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ActionProblemWriteEmail),
                ((android.widget.Button) prompt().findViewById(R.id.d_apprate_button2)).getText().toString());
    }

    @Test
    public void eachPromptButtonDoesItsPart() {
        MainActivity activity = launchAfter(4, 6);
        prompt().findViewById(R.id.d_apprate_button1).performClick();
        // The rate button opens the store page and stops further prompts.
        assertEquals("market://details?id=com.tallenor.sunlocator.lite", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(preferences().getBoolean("dontshowagain", false));
        assertNull(prompt());

        activity = launchAfter(4, 6);
        prompt().findViewById(R.id.d_apprate_button2).performClick();
        // The email button starts a chooser whose wrapped intent is an ACTION_SENDTO.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertTrue(preferences().getBoolean("dontshowagain", false));

        launchAfter(7, 6);
        prompt().findViewById(R.id.d_apprate_button3).performClick();
        // The later button resets the count to 0 and leaves the never-again flag unset.
        assertEquals(0, preferences().getLong("launch_count", -1));
        assertFalse(preferences().getBoolean("dontshowagain", false));
        assertNull(prompt());

        launchAfter(4, 6);
        prompt().findViewById(R.id.d_apprate_button4).performClick();
        assertTrue(preferences().getBoolean("dontshowagain", false));
        // Never again: neither shown nor counted.
        launched();
        assertNull(prompt());
        // The launch with 4 stored made the count 5; the launch after never-again leaves it at 5.
        assertEquals(5, preferences().getLong("launch_count", 0));
    }
}
