/*
 * Counts app launches in a private preferences file and, after enough launches and days, shows a
 * four-button rating dialog. checkRatePrompt is the entry point: it updates the stored counters
 * through one editor and passes that same editor into showRateDialog. Each button listener there
 * receives that editor along with the dialog.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.tallenor.sunlocator.lite.R;

public class AppRateHelper {
    public static void checkRatePrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallenor.sunlocator.lite.apprater", Context.MODE_PRIVATE);
        // Once the dontshowagain flag is true, the method returns before touching any counter, so
        // nothing more is written.
        if (preferences.getBoolean("dontshowagain", false)) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        long launchCount = preferences.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launchCount);
        long startTime = preferences.getLong("date_firstlaunch", 0L);
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", startTime);
        }
        // Ask after at least 5 launches and 5 days since the first launch
        if (launchCount >= 5L && System.currentTimeMillis() >= 432000000L + startTime) {
            // Once both thresholds are passed, every later call shows the dialog again until the
            // stored values change. Example: with the first launch stored at time T, a fifth call
            // at T plus 6 days shows it, and a fifth call at T plus 2 days does not.
            showRateDialog(context, editor);
        }
        // Dialog.show does not wait for a button press, so this commit stores the new count and
        // start time before the user answers.
        editor.commit();
    }

    public static void showRateDialog(Context context, SharedPreferences.Editor editor) {
        Dialog dialog = new Dialog(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_apprate, null);
        dialog.setTitle(R.string.RateTitle);
        dialog.setContentView(layout);
        Button rateNow = (Button) layout.findViewById(R.id.d_apprate_button1);
        // Clearing the transformation method drops any theme all-caps styling so the label shows
        // as written; each button gets the same treatment.
        rateNow.setTransformationMethod(null);
        // The first button keeps its text from the layout; the other three get theirs set here.
        rateNow.setOnClickListener(new RateNowClickListener(context, editor, dialog));
        Button writeEmail = (Button) layout.findViewById(R.id.d_apprate_button2);
        writeEmail.setTransformationMethod(null);
        writeEmail.setText(R.string.ActionProblemWriteEmail);
        writeEmail.setOnClickListener(new EmailClickListener(context, editor, dialog));
        Button laterButton = (Button) layout.findViewById(R.id.d_apprate_button3);
        laterButton.setTransformationMethod(null);
        laterButton.setText(R.string.RatingLater);
        laterButton.setOnClickListener(new ResetLaunchCountListener(editor, dialog));
        Button noButton = (Button) layout.findViewById(R.id.d_apprate_button4);
        noButton.setTransformationMethod(null);
        noButton.setText(R.string.RatingNo);
        noButton.setOnClickListener(new DontShowAgainListener(editor, dialog));
        dialog.show();
    }
}
