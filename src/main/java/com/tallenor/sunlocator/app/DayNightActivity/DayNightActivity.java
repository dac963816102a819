/*
 * Screen showing a world map shaded for day and night at one instant, with a seek bar that moves
 * the time. Location and starting date come from the intent extras into a SkyState; the seek bar
 * writes its date into that state through TimeSeekListener, and updateTime refreshes the label and
 * renders the map in a background RenderTask using SunMapRenderer. Only one render runs at a time:
 * a date that arrives during a render is held in pendingDate, and only the latest one is rendered
 * when the current task ends. ModeClickListener switches the seek bar between stepping by day of
 * year and by minute of day.
 */
package com.tallenor.sunlocator.app.DayNightActivity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.lite.R;
import com.github.chrisbanes.photoview.PhotoView;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DayNightActivity extends AppCompatActivity {

    PhotoView mapView;
    SunMapRenderer renderer;
    /**
     * Set in a RenderTask's onPreExecute and cleared in its onPostExecute; both run on the main
     * thread, as do updateTime and onDestroy, which read it.
     */
    boolean rendering = false;
    /**
     * Holds the latest date requested during a render; each new request overwrites it, so fast
     * seeking skips intermediate frames.
     */
    GregorianCalendar pendingDate = null;
    Button seekButton;
    SunSeekBar timeSeekBar;
    TextView timeView;
    com.tallenor.sunlocator.app.SkyState sun = null;
    /**
     * onCreate gives it the date's time zone, so the label shows local time for that zone.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");


    /**
     * Modes other than these two leave the time mode and button text unchanged; the last
     * refreshProgress still runs.
     */
    protected void setMode(com.tallenor.sunlocator.app.SkyState.TimeMode mode) {
        if (mode == com.tallenor.sunlocator.app.SkyState.TimeMode.DayOfYear) {
            sun.setTimeMode(mode);
            timeSeekBar.refreshProgress();
            seekButton.setText(getString(R.string.TagDayOfYear));
        } else if (mode == com.tallenor.sunlocator.app.SkyState.TimeMode.MinuteOfDay) {
            sun.setTimeMode(mode);
            timeSeekBar.refreshProgress();
            seekButton.setText(getString(R.string.TagTimeOfDay));
        }
        timeSeekBar.refreshProgress();
    }

    protected void setTimeText(String text) {
        timeView.setText(text);
    }

    protected void updateTime() {
        setTimeText(formatTimeLabel());

        if (rendering) {
            // Render is currently running. Store the new date and trigger a new render once it is done.
            pendingDate = sun.getDate();
        }
        else {
            // The task gets a clone of the date rather than the object the state returned.
            new RenderTask().execute((GregorianCalendar) sun.getDate().clone());
        }
    }

    protected String formatTimeLabel() {
        // The short zone name depends on whether daylight time applies at the shown instant, so a
        // summer date gets the daylight-saving name.
        String timezone = sun.getDate().getTimeZone().getDisplayName(sun.getDate().getTimeZone().inDaylightTime(sun.getDate().getTime()), TimeZone.SHORT);
        return formatter.format(sun.getDate().getTime()) + "\n" + timezone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_night);

        renderer = new SunMapRenderer(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // Altitude defaults to 0 when absent; the starting mode is minute of day, matching the
        // button text set below.
        sun = new com.tallenor.sunlocator.app.SkyState(
                extras.getDouble("latitude"),
                extras.getDouble("longitude"),
                extras.getDouble("altitude", 0),
                (GregorianCalendar) getIntent().getSerializableExtra("date"),
                com.tallenor.sunlocator.app.SkyState.SkyObject.Sun,
                com.tallenor.sunlocator.app.SkyState.TimeMode.MinuteOfDay);

        formatter.setTimeZone(sun.getDate().getTimeZone());

        seekButton = (Button) findViewById(R.id.seekButton);
        timeView = (TextView) findViewById(R.id.timeView);
        timeSeekBar = (SunSeekBar) findViewById(R.id.sunSeekBar);
        mapView = (PhotoView) findViewById(R.id.daynightimage);

        seekButton.setText(getString(R.string.TagTimeOfDay));
        seekButton.setOnClickListener(new ModeClickListener(DayNightActivity.this));

        timeSeekBar.setStatus(sun);
        timeSeekBar.refreshProgress();

        timeSeekBar.setOnSeekBarChangeListener(new TimeSeekListener(DayNightActivity.this));

        // Sets the first label and starts the first render.
        updateTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees RenderScript resources; a RenderTask still running frees them once it is done.
        if (!rendering) renderer.release();

    }

    private class RenderTask extends AsyncTask<GregorianCalendar, Integer, Integer> {

        Bitmap bitmap;

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            // If the activity was destroyed during the render, onDestroy skipped release, so this
            // task frees the renderer and drops the bitmap.
            if (isDestroyed()) {
                renderer.release();
                return;
            }
            // The PhotoView's current zoom and pan are saved and reapplied around setImageBitmap,
            // so they carry over to the new frame.
            Matrix matrix = new Matrix();
            mapView.getSuppMatrix(matrix);
            mapView.setImageBitmap(bitmap);
            mapView.setSuppMatrix(matrix);
            rendering = false;
            // A queued date starts a new task, whose onPreExecute sets rendering again;
            // pendingDate is cleared so that date is rendered only once.
            if (pendingDate != null) {
                new RenderTask().execute((GregorianCalendar)pendingDate.clone());
                pendingDate = null;
            }
        }

        @Override
        protected void onPreExecute() {
            rendering = true;
        }

        @Override
        protected Integer doInBackground(GregorianCalendar... params) {
            // Runs off the main thread; the bitmap is kept in a field for onPostExecute, and the
            // returned null is not used.
            GregorianCalendar date = params[0];
            bitmap = renderer.render(date);
            return null;
        }
    }

}
