/*
 * Runs the app in Robolectric from launch to a drawn screen. TimeZoneStandIn.start() comes first,
 * so its system property is set before the launcher activity is built. The activity class is read
 * from the package manager's launch intent, and the activity is then built with that same intent.
 * The main looper is then idled in rounds before the decor view is drawn to a PNG and walked by
 * printTexts.
 */
package com.tallenor.sunlocator.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the start command: starts the time zone service stand-in, launches the
 * manifest's launcher activity as a launcher would, saves a picture of the screen as
 * target/screen.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        TimeZoneStandIn.start();
        Application application = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, in which case the next line throws a
        // NullPointerException.
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Let the screen's background work finish and post its results.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            // Robolectric's paused main looper runs queued tasks only when idled, so each round
            // runs what background threads posted during the sleep; 50 rounds of 100 ms allow
            // about five seconds.
            shadowOf(Looper.getMainLooper()).idle();
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view's size comes from the layout done in setup() under the @Config
        // qualifiers; a zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // Relative to the working directory; if the target folder is missing, FileOutputStream
        // throws FileNotFoundException.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getName() + " saved as " + file.getAbsolutePath());
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
