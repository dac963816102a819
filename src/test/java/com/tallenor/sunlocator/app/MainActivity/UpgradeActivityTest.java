/*
 * Tests the upgrade screen: where its upgrade button sends the user, the two raw videos it loads,
 * and the Later button. Robolectric's package manager is told which view URIs have a handler, and
 * checkActivities(true) makes starting an unresolvable intent fail. The tests expect the store URI
 * when a store handler exists and the web address when only the web handler exists.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;

import com.tallenor.sunlocator.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private static final String MARKET = "market://details?id=com.tallenor.sunlocator.pro";
    private static final String WEB = "https://play.google.com/store/apps/details?id=com.tallenor.sunlocator.pro";

    /**
     * Registers a VIEW handler for exactly this URI. The package name comes from the scheme, for
     * example "handler.market" or "handler.https".
     */
    private static void installHandler(String uri) {
        Application application = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler." + Uri.parse(uri).getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private static String upgradeTarget(boolean storeInstalled) {
        Application application = RuntimeEnvironment.getApplication();
        // Makes startActivity check that a handler resolves the intent.
        shadowOf(application).checkActivities(true);
        // The web handler is always present. Only the market handler depends on the flag.
        installHandler(WEB);
        if (storeInstalled) installHandler(MARKET);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        activity.findViewById(R.id.buttonUpgrade).performClick();
        // Takes the intent the button started. It is null if nothing was started, which would fail
        // on the next line.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void upgradeOpensTheProStorePage() {
        assertEquals(MARKET, upgradeTarget(true));
    }

    @Test
    public void upgradeFallsBackToTheWebWithoutAStoreApp() {
        assertEquals(WEB, upgradeTarget(false));
    }

    @Test
    public void playsThePinnedVideosAndLaterCloses() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        String base = "android.resource://com.tallenor.sunlocator.lite/";
        // The resource numbers are compared as literal integers inside the URIs.
        assertEquals(base + 2131689492, shadowOf((VideoView) activity.findViewById(R.id.videoView1)).getVideoURIString());
        assertEquals(base + 2131689494, shadowOf((VideoView) activity.findViewById(R.id.videoView2)).getVideoURIString());
        // Checks that those same integers resolve to the named raw videos. split(":")[1] drops the
        // package part of "package:type/name".
        assertEquals("raw/upgrade_video_one", activity.getResources().getResourceName(2131689492).split(":")[1]);
        assertEquals("raw/upgrade_video_two", activity.getResources().getResourceName(2131689494).split(":")[1]);

        activity.findViewById(R.id.buttonLater).performClick();
        // Later finishes the activity rather than starting another screen.
        assertTrue(activity.isFinishing());
    }
}
