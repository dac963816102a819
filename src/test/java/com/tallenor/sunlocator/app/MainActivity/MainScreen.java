package com.tallenor.sunlocator.app.MainActivity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.R;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.GregorianCalendar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the main screen and reads what it shows. */
class MainScreen {

    /** Started by the launcher; the screen's background tasks run as they are started. */
    static MainActivity launched() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        letShownSnackbarGo();
        return settle(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /** Started by the launcher, after an earlier run left its place in the file. */
    static MainActivity afterEarlierRun(String savedLine) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("SunLocatorCurrentPositionList", Context.MODE_PRIVATE)) {
            out.write(savedLine.getBytes());
        }
        return launched();
    }

    /** Recreated by the system with a chosen place and time (the state it saves). */
    static MainActivity restored(String name, double latitude, double longitude, GregorianCalendar date) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        letShownSnackbarGo();
        Bundle state = new Bundle();
        state.putBoolean("useCurrentTime", false);
        state.putLong("chosenDate", date.getTimeInMillis());
        state.putDouble("latitude", latitude);
        state.putDouble("longitude", longitude);
        state.putString("savedName", name);
        state.putString("useTimezone", date.getTimeZone().getID());
        return settle(Robolectric.buildActivity(MainActivity.class).setup(state));
    }

    private static MainActivity settle(ActivityController<MainActivity> controller) {
        idle();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        letShownSnackbarGo();
    }

    /**
     * Robolectric's clock stands still, so a snackbar once shown stays the current one in the
     * material library's SnackbarManager, within a test and, its timeout dropped, into the next.
     * A later snackbar would wait for it, held only weakly, and a garbage collection could lose
     * it: the shown one is let go here, as its timeout would.
     */
    private static void letShownSnackbarGo() {
        try {
            Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
            Method instance = manager.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field current = manager.getDeclaredField("currentSnackbar");
            current.setAccessible(true);
            current.set(instance.invoke(null), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses the button that shows the text, as a user would. */
    static void press(Activity activity, String label) {
        idle();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof android.widget.Button && ((TextView) view).getText().toString().equalsIgnoreCase(label)) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** The text of the snackbar shown last. */
    static String message(Activity activity) {
        idle();
        TextView shown = null;
        for (TextView view : snackbars(activity.getWindow().getDecorView())) shown = view;
        return shown == null ? null : shown.getText().toString();
    }

    private static java.util.List<TextView> snackbars(View view) {
        java.util.List<TextView> found = new java.util.ArrayList<>();
        if (view.getId() == R.id.snackbar_text) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(snackbars(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }
}
