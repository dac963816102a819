/*
 * Tests for DayNightActivity and its SunMapRenderer. The rendered world map is checked against
 * subsolar points found by searching the SPA solar model, and the activity is checked for its seek
 * bar's time-of-day and day-of-year modes, for keeping the PhotoView zoom across re-renders, and
 * for leaving its view alone when a render ends after destruction. By default AsyncTasks run
 * inline so each render finishes before the next step; one test queues them instead.
 */
package com.tallenor.sunlocator.app.DayNightActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;

import com.github.chrisbanes.photoview.PhotoView;
import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.lite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayNightActivityTest {
    /**
     * The plain, unshaded map colour that daylit land and sea must show.
     */
    private static final int MAP_COLOUR = Color.rgb(0x4A, 0x7F, 0xB5);

    @Before
    public void runTasksInline() {
        // Running each task on the calling thread makes every map render synchronous.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static GregorianCalendar utc(int year, int month, int day, int hour) {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month, day, hour, 0);
        return date;
    }

    /** The point where the sun engine puts the sun in the zenith: {latitude, longitude}. */
    private static double[] subsolarPoint(GregorianCalendar date) {
        // DeltaT is estimated for the date, then passed to every SPA call below.
        double deltaT = DeltaT.estimate(date.toZonedDateTime().toLocalDate());
        double[] best = {0, 0};
        double bestZenith = 999;
        // Two-pass grid search for the lowest zenith angle: first 4° steps over ±180° of
        // longitude, then 0.25° steps within ±4° of the coarse best.
        for (double step : new double[]{4, 0.25}) {
            double[] centre = best.clone();
            double span = step == 4 ? 180 : 4;
            // Latitude is clamped to ±24°, a band that contains the subsolar latitude on every
            // date.
            for (double lat = Math.max(-24, centre[0] - span); lat <= Math.min(24, centre[0] + span); lat += step) {
                for (double lon = centre[1] - span; lon < centre[1] + span; lon += step) {
                    double zenith = SPA.calculateSolarPosition(date.toZonedDateTime(), lat, lon, 0, deltaT).getZenithAngle();
                    if (zenith < bestZenith) {
                        bestZenith = zenith;
                        best = new double[]{lat, lon};
                    }
                }
            }
        }
        return best;
    }

    private static int pixel(Bitmap map, double latitude, double longitude) {
        // Shifts longitude so 180° W is the left edge; the double modulo also folds negatives,
        // e.g. −190 → −10 → 350, i.e. 170° E.
        double lon = ((longitude + 180) % 360 + 360) % 360;
        int x = (int) (lon / 360 * map.getWidth());
        // Latitude 90 maps to the top row and 0 to the middle row.
        int y = (int) ((90 - latitude) / 180 * map.getHeight());
        return map.getPixel(x, y);
    }

    @Test
    public void subsolarPointIsLitAndItsAntipodeDark() {
        SunMapRenderer renderer = new SunMapRenderer(RuntimeEnvironment.getApplication());
        for (GregorianCalendar date : new GregorianCalendar[]{utc(2024, Calendar.MARCH, 20, 6), utc(2024, Calendar.MARCH, 20, 18),
                utc(2024, Calendar.JUNE, 21, 6), utc(2024, Calendar.JUNE, 21, 18)}) {
            double[] sun = subsolarPoint(date);
            Bitmap map = renderer.render(date);
            String at = date.getTime() + " sun over " + sun[0] + "," + sun[1];
            // The sun icon marks the subsolar point; 60° east of it the map is unshaded.
            assertEquals(at, Color.rgb(0xFF, 0xC4, 0x00), pixel(map, sun[0], sun[1]) | 0xFF000000);
            // 60° east of the subsolar point is still daylight and must be unshaded.
            assertEquals(at, MAP_COLOUR, pixel(map, sun[0], sun[1] + 60));
            // The antipode (−latitude, longitude + 180) is the middle of the night side.
            int night = pixel(map, -sun[0], sun[1] + 180);
            assertTrue(at, Color.blue(night) < Color.blue(MAP_COLOUR) / 2);
        }
    }

    private DayNightActivity start() {
        return controller().get();
    }

    private ActivityController<DayNightActivity> controller() {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("Europe/Zurich"));
        date.clear();
        // 1 March 2023, 09:30 in Zurich is the starting time for the seek bar tests.
        date.set(2023, Calendar.MARCH, 1, 9, 30);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DayNightActivity.class)
                .putExtra("date", date).putExtra("latitude", 47.37).putExtra("longitude", 8.54)
                .putExtra("altitude", 500.0).putExtra("skyObject", "Sun");
        return Robolectric.buildActivity(DayNightActivity.class, intent).setup();
    }

    private static Bitmap shownMap(DayNightActivity activity) {
        return ((BitmapDrawable) ((PhotoView) activity.findViewById(R.id.daynightimage)).getDrawable()).getBitmap();
    }

    @Test
    public void seekBarRendersAnotherTimeAndKeepsTheZoom() {
        DayNightActivity activity = start();
        TextView time = activity.findViewById(R.id.timeView);
        assertTrue(time.getText().toString().startsWith("01-Mar-2023 09:30"));
        Bitmap morning = shownMap(activity);
        PhotoView mapView = activity.findViewById(R.id.daynightimage);
        Matrix zoom = new Matrix();
        // A 2× zoom with an offset is set, so the test can check after the re-render that the
        // user's zoom was kept.
        zoom.setScale(2, 2);
        zoom.postTranslate(-100, -40);
        mapView.setSuppMatrix(zoom);

        ((SunSeekBar) activity.findViewById(R.id.sunSeekBar)).setProgress(833); // 19:59
        // Idling the main looper applies the render result that was posted back.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(time.getText().toString().startsWith("01-Mar-2023 19:59"));
        assertFalse(morning.sameAs(shownMap(activity)));
        Matrix kept = new Matrix();
        mapView.getSuppMatrix(kept);
        assertEquals(zoom, kept);
    }

    @Test
    public void modeButtonSwitchesTheSeekBarToDayOfYear() {
        DayNightActivity activity = start();
        Button mode = activity.findViewById(R.id.seekButton);
        assertEquals(activity.getString(R.string.TagTimeOfDay), mode.getText().toString());
        mode.performClick();
        assertEquals(activity.getString(R.string.TagDayOfYear), mode.getText().toString());

        ((SunSeekBar) activity.findViewById(R.id.sunSeekBar)).setProgress(500); // day 183
        TextView time = activity.findViewById(R.id.timeView);
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("02-Jul-2023 09:30"));

        mode.performClick();
        assertEquals(activity.getString(R.string.TagTimeOfDay), mode.getText().toString());
        // Switching back to time of day must move the bar off the day-of-year value.
        assertNotEquals(500, ((SunSeekBar) activity.findViewById(R.id.sunSeekBar)).getProgress());
    }

    @Test
    public void renderThatEndsAfterTheScreenClosedLeavesItsViewAlone() {
        List<Runnable> background = new ArrayList<>();
        // Render tasks are queued here instead of run, so they can be finished after the activity
        // is gone.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<DayNightActivity> controller = controller();
        DayNightActivity activity = controller.get();
        controller.pause().stop().destroy();

        // The late renders run and post their results only after destroy; the image view must stay
        // empty.
        for (Runnable render : background) render.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((PhotoView) activity.findViewById(R.id.daynightimage)).getDrawable());
    }
}
