/*
 * Robolectric tests that restore the main screen for a place and time, then compare each sun,
 * season and moon card with text built from direct calls to SPA, SunTimes, SeasonDates and
 * MoonCalc for the same inputs. The helpers hhmm, azimuthAt and length put engine results into the
 * card formats, so the expected strings come from the same calculations and not from fixed times.
 * The polar test checks the "none" and "not visible" cases. The Sydney test checks that season
 * dates swap between the hemispheres.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.zurich;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import calendar.seasons.SeasonDates;
import calendar.seasons.calc.MoonCalc;
import calendar.seasons.calc.SunTimes;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;

import com.tallenor.sunlocator.lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SunMoonCardsTest {
    /**
     * These coordinates go both to restored and to the engine calls, so the screen and the
     * expected values describe the same place.
     */
    private static final double LAT = 47.3769, LON = 8.5417;

    /**
     * Formats in the calendar's own zone.
     */
    private static String hhmm(GregorianCalendar time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        // Without this the formatter would use the JVM default zone, and every expected time would
        // shift on machines set to another zone.
        format.setTimeZone(time.getTimeZone());
        return format.format(time.getTime());
    }

    private static String azimuthAt(GregorianCalendar time) {
        // Passes 0 as the observer's elevation to SPA and formats the azimuth to one decimal, for
        // example "123.4".
        return String.format("%.1f", SPA.calculateSolarPosition(time.toZonedDateTime(), LAT, LON, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate())).getAzimuth());
    }

    private static String length(GregorianCalendar from, GregorianCalendar to) {
        // Integer division drops the seconds: 37,830,000 ms gives 630 min, shown as "10h 30min".
        // Minutes are not zero-padded, so 545 min is "9h 5min".
        int minutes = (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / 60000);
        return minutes / 60 + "h " + minutes % 60 + "min";
    }

    @Test
    public void sunCardShowsTheEngineTimesForThePlaceAndDay() {
        GregorianCalendar date = zurich(2024, Calendar.MARCH, 1, 10, 0);
        MainActivity activity = restored("Zurich", LAT, LON, date);
        double deltaT = DeltaT.estimate(date.toZonedDateTime().toLocalDate());
        // The test reads [0] as sunrise, [1] as solar noon and [2] as sunset.
        GregorianCalendar[] sun = SunTimes.computeTimes(date, LAT, LON, deltaT);
        // With an angle argument the test reads [0] as the morning crossing (dawn) and [1] as the
        // evening crossing (dusk). Negative angles are below the horizon.
        GregorianCalendar[] civil = SunTimes.computeTimes(-6.0, date, LAT, LON, deltaT);
        GregorianCalendar[] nautical = SunTimes.computeTimes(-12.0, date, LAT, LON, deltaT);
        GregorianCalendar[] astronomical = SunTimes.computeTimes(-18.0, date, LAT, LON, deltaT);
        // A positive 6° gives the evening time the sun drops to 6° above the horizon, which is
        // where the golden hour starts.
        GregorianCalendar[] golden = SunTimes.computeTimes(6.0, date, LAT, LON, deltaT);

        assertEquals(hhmm(sun[0]) + " [Azi: " + azimuthAt(sun[0]) + "°]", text(activity, R.id.sunrise));
        assertEquals(hhmm(sun[2]) + " [Azi: " + azimuthAt(sun[2]) + "°]", text(activity, R.id.sunset));
        // Only the prefix is checked, because the noon elevation text is not recomputed here.
        assertTrue(text(activity, R.id.solarNoon).startsWith(hhmm(sun[1]) + " [Ele: "));
        assertEquals(length(sun[0], sun[2]), text(activity, R.id.duration));
        assertEquals(hhmm(civil[0]), text(activity, R.id.civilDawn));
        assertEquals(hhmm(nautical[1]), text(activity, R.id.nauticalDusk));
        assertEquals(hhmm(astronomical[0]), text(activity, R.id.astronomicalDawn));
        // The morning blue hour runs from civil dawn to sunrise.
        assertEquals(hhmm(civil[0]) + " - " + hhmm(sun[0]), text(activity, R.id.bluehourmorning));
        assertEquals(hhmm(golden[1]) + " - " + hhmm(sun[2]), text(activity, R.id.goldenhourevening));

        // Elevation is the complement of the zenith angle: a zenith of 60° gives 30°.
        double elevation = 90 - SPA.calculateSolarPosition(date.toZonedDateTime(), LAT, LON, 0, deltaT).getZenithAngle();
        assertEquals(azimuthAt(date) + "°", text(activity, R.id.currentAzimuth));
        assertEquals(String.format("%.1f", elevation) + "°", text(activity, R.id.currentElevation));
        // The shadow ratio is 1 : cot(elevation). At 30°, cot is 1.732, shown as "1:1.73".
        assertEquals("1:" + String.format("%.2f", 1 / Math.tan(Math.toRadians(elevation))), text(activity, R.id.shadowRatio));

        // The latitude is passed in because the solstice that counts as winter depends on the
        // hemisphere (see the Sydney case below).
        GregorianCalendar winter = SeasonDates.winterSolstice(2024, LAT, date.getTimeZone());
        // The day length reuses the deltaT estimated for the March date, not one for the solstice
        // itself.
        GregorianCalendar[] winterDay = SunTimes.computeTimes(winter, LAT, LON, deltaT);
        assertEquals("21-Dec-2024 " + hhmm(winter) + "\nDay length: " + length(winterDay[0], winterDay[2]), text(activity, R.id.winterSolstice));
        // For the other seasons only the date is pinned, not the time or the day length.
        assertTrue(text(activity, R.id.summerSolstice).startsWith("20-Jun-2024 "));
        assertTrue(text(activity, R.id.springEquinox).startsWith("20-Mar-2024 "));
        assertTrue(text(activity, R.id.autumnEquinox).startsWith("22-Sep-2024 "));
    }

    @Test
    public void polarNightAndTheSouthernHemisphere() {
        GregorianCalendar polar = new GregorianCalendar(TimeZone.getTimeZone("Arctic/Longyearbyen"));
        // clear() zeroes the seconds and milliseconds, so the calendar is exactly 12:00.
        polar.clear();
        polar.set(2024, Calendar.DECEMBER, 21, 12, 0);
        MainActivity activity = restored("", 78.22, 15.65, polar);
        // At 78.22°N on 21 December the sun's noon altitude is about 90 − 78.22 − 23.44 ≈ −11.7°.
        // That is below −6°, so there is no sunrise, sunset or civil dawn, and the hour ranges
        // built on them are "none" too.
        for (int id : new int[]{R.id.sunrise, R.id.sunset, R.id.duration, R.id.civilDawn, R.id.bluehourmorning, R.id.goldenhourevening}) {
            assertEquals("none", text(activity, id));
        }
        assertEquals("not visible", text(activity, R.id.shadowRatio));
        // −11.7° still clears −18°, so an astronomical dawn exists and shows as a plain HH:mm.
        assertTrue(text(activity, R.id.astronomicalDawn).matches("\\d\\d:\\d\\d"));

        GregorianCalendar sydney = new GregorianCalendar(TimeZone.getTimeZone("Australia/Sydney"));
        sydney.clear();
        sydney.set(2024, Calendar.MARCH, 1, 10, 0);
        // In the southern hemisphere the June solstice is winter and the September equinox is
        // spring.
        activity = restored("", -33.87, 151.21, sydney);
        assertTrue(text(activity, R.id.winterSolstice).startsWith("21-Jun-2024 "));
        assertTrue(text(activity, R.id.springEquinox).startsWith("22-Sep-2024 "));
    }

    @Test
    public void moonCardShowsPositionEventsAndWaningPhase() {
        // Zurich, 3 January 2024: the moon sets at 11:52 and does not rise that day.
        GregorianCalendar date = zurich(2024, Calendar.JANUARY, 3, 9, 0);
        MainActivity activity = restored("Zurich", LAT, LON, date);
        // The same arguments used to build the screen go to MoonCalc, so position, events and
        // phase match what the card should show.
        MoonCalc.MoonPosition moon = MoonCalc.moonPosition(date, LAT, LON, 100);
        MoonCalc.MoonEvents events = MoonCalc.moonEvents(date, LAT, LON, 100);

        assertEquals(String.format("%.1f", moon.azimuth) + "°", text(activity, R.id.moonAzi));
        assertEquals(String.format("%.1f", moon.altitude) + "°", text(activity, R.id.moonEle));
        // With no moonrise that day the card shows "none" rather than a time from another day.
        assertEquals("none", text(activity, R.id.moonRise));
        // The azimuth next to the set time is the moon's position at the set instant, not at the
        // screen's time.
        assertEquals(hhmm(events.set) + " [Azi: " + String.format("%.1f", MoonCalc.moonPosition(events.set, LAT, LON, 100).azimuth) + "°]", text(activity, R.id.moonSet));
        assertEquals("1:" + String.format("%.2f", 1 / Math.tan(Math.toRadians(moon.altitude))), text(activity, R.id.moonShadow));
        // The percentage uses the absolute phase, so the sign never shows. The direction is given
        // only by the "(waning)" label. For example, 0.55 gives "55% (waning)".
        assertEquals(String.format("%.0f", Math.abs(moon.phase) * 100) + "% (waning)", text(activity, R.id.moonPhase));
        // The phase picture is set as a bitmap drawable rather than a resource icon.
        assertTrue(((ImageView) activity.findViewById(R.id.moonImage)).getDrawable() instanceof BitmapDrawable);
    }
}
