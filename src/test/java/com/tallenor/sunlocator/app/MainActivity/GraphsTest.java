/*
 * Restores the main screen at Zurich on 1 March 2024, 10:00, and checks its sun elevation graph,
 * moon phase graph and day/night map. The touch helper draws a plot into a bitmap so that its grid
 * area gets laid out, then presses at a fraction of that area's width. Each graph test reads the
 * info text the touch produced and recomputes the expected value for the time shown, using the
 * same astronomy libraries. The map test clicks the image and checks the extras of the intent it
 * starts.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.zurich;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import calendar.seasons.calc.MoonCalc;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;

import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.tallenor.sunlocator.app.DayNightActivity.DayNightActivity;
import com.tallenor.sunlocator.lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphsTest {
    /**
     * One set of coordinates both restores the screen and feeds the recomputed values, so the two
     * sides describe the same place.
     */
    private static final double LAT = 47.3769, LON = 8.5417;

    /** Touches the plot at the given fraction of its graph area's width. */
    private static void touch(XYPlot plot, float fraction) {
        // The plot works out its graph area when it is drawn.
        plot.draw(new Canvas(Bitmap.createBitmap(plot.getWidth(), plot.getHeight(), Bitmap.Config.ARGB_8888)));
        // The grid rect is read only after the draw above, because before that its size is not
        // set.
        RectF area = plot.getGraph().getGridRect();
        // x = left + fraction × width, so 0.5 presses the middle of the time axis. The vertical
        // centre keeps the press inside the grid.
        float x = area.left + fraction * area.width();
        float y = area.centerY();
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, with equal down and event times and no meta state. The
        // assertions that follow rely on the cursor moving on that event alone.
        plot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /** The axis numbers that the code formats are drawn on the left and at the bottom. */
    private static void assertAxisNumbersShown(XYPlot plot) {
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.LEFT));
        assertTrue(plot.getGraph().isLineLabelEnabled(XYGraphWidget.Edge.BOTTOM));
    }

    @Test
    public void elevationGraphCursorShowsTheSunAtTheTouchedTime() {
        MainActivity activity = restored("Zurich", LAT, LON, zurich(2024, Calendar.MARCH, 1, 10, 0));
        XYSeries day = (XYSeries) activity.sunGraph.getRegistry().getSeriesList().get(0);
        // 288 = 24 × 60 / 5 points in the day series.
        assertEquals(288, day.size());
        assertAxisNumbersShown(activity.sunGraph);

        touch(activity.sunGraph, 0.5f);
        // The groups are the hour, the minute and the elevation. The elevation may be negative and
        // may lack a decimal part.
        Matcher shown = Pattern.compile("Time: (\\d\\d):(\\d\\d) Elevation: (-?[\\d.]+)°").matcher(text(activity, R.id.graphInfo));
        // The shown text is the failure message, so a mismatch prints what the screen said.
        assertTrue(text(activity, R.id.graphInfo), shown.matches());
        GregorianCalendar time = zurich(2024, Calendar.MARCH, 1, Integer.parseInt(shown.group(1)), Integer.parseInt(shown.group(2)));
        // Minutes since midnight must lie within 10 of 720 (12:00) for a press at the middle. For
        // example, 12:05 gives 725, a gap of 5, which passes.
        assertTrue(Math.abs(time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE) - 720) <= 10);
        // Elevation is 90 minus the SPA zenith angle, computed at an observer height of 0 with an
        // estimated ΔT for that day.
        double elevation = 90 - SPA.calculateSolarPosition(time.toZonedDateTime(), LAT, LON, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate())).getZenithAngle();
        // "##.#" keeps at most one decimal and drops a trailing zero. For example, 35.04 is
        // formatted as "35", which still matches the pattern above.
        assertEquals(new java.text.DecimalFormat("##.#").format(elevation), shown.group(3));
    }

    @Test
    public void moonGraphCoversTheYearFromItsFirstDayAndItsCursorShowsThePhase() {
        MainActivity activity = restored("Zurich", LAT, LON, zurich(2024, Calendar.MARCH, 1, 10, 0));
        XYSeries year = (XYSeries) activity.moonGraph.getRegistry().getSeriesList().get(0);
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        day.setTimeZone(MainActivityTest.ZURICH);
        // DateFormat.format accepts a Number as epoch milliseconds, so x values print as Zurich
        // times. The 10:00 carries the restored time of day into each point.
        assertEquals("01-Jan-2024 10:00", day.format(year.getX(0)));
        // 2024 is a leap year, so index 364, the 365th point, falls on 30 December rather than 31
        // December.
        assertEquals("30-Dec-2024 10:00", day.format(year.getX(364)));
        assertAxisNumbersShown(activity.moonGraph);

        touch(activity.moonGraph, 0.5f);
        // The groups are the shown day and the phase as a whole percentage.
        Matcher shown = Pattern.compile("(\\d\\d-\\w\\w\\w-2024) Moon phase: (\\d+)%").matcher(text(activity, R.id.moongraphInfo));
        assertTrue(text(activity, R.id.moongraphInfo), shown.matches());
        GregorianCalendar date = new GregorianCalendar(MainActivityTest.ZURICH);
        SimpleDateFormat shownDay = new SimpleDateFormat("dd-MMM-yyyy");
        shownDay.setTimeZone(MainActivityTest.ZURICH);
        // The shown day is parsed in Zurich time, and the hour is then set to 10 to match the
        // restored time of day.
        date.setTime(shownDay.parse(shown.group(1), new java.text.ParsePosition(0)));
        date.set(Calendar.HOUR_OF_DAY, 10);
        // The expected percentage is round(|phase| × 100). For example, a phase of -0.43 gives
        // "43".
        assertEquals(String.valueOf((int) Math.round(Math.abs(MoonCalc.moonPosition(date, LAT, LON, 100).phase) * 100)), shown.group(2));
    }

    @Test
    public void dayNightMapIsShownAndOpensTheDayNightScreen() {
        GregorianCalendar date = zurich(2024, Calendar.MARCH, 1, 10, 0);
        MainActivity activity = restored("Zurich", LAT, LON, date);
        ImageView map = activity.findViewById(R.id.daynightimage);
        // A BitmapDrawable shows that the map was rendered into an image before the click.
        assertTrue(map.getDrawable() instanceof BitmapDrawable);

        map.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DayNightActivity.class.getName(), started.getComponent().getClassName());
        // Milliseconds are compared because the calendar comes back from a serialized extra. Equal
        // instants are what matter here.
        assertEquals(date.getTimeInMillis(), ((GregorianCalendar) started.getSerializableExtra("date")).getTimeInMillis());
        assertEquals(LAT, started.getDoubleExtra("latitude", 0), 0);
        assertEquals(LON, started.getDoubleExtra("longitude", 0), 0);
        assertEquals("Sun", started.getStringExtra("skyObject"));
    }
}
