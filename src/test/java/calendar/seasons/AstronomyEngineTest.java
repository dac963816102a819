/*
 * Checks the astronomy calculations against reference times quoted in the comments. It covers
 * season dates from SeasonDates, sun rise, transit and set and elevation crossings from SunTimes,
 * and moon phase and daily rise and set from MoonCalc. Instants are built with the at helper and
 * compared with assertNear, which allows a tolerance in whole minutes. SPA solar positions give an
 * independent check that the computed crossings lie at the requested sun elevation.
 */
package calendar.seasons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import calendar.seasons.calc.MoonCalc;
import calendar.seasons.calc.SunTimes;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class AstronomyEngineTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone ZURICH = TimeZone.getTimeZone("Europe/Zurich");

    /**
     * clear() resets every field, including seconds and milliseconds, before set, so the result is
     * exactly the given minute in that zone. The month is the zero-based Calendar constant.
     */
    private static GregorianCalendar at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        GregorianCalendar calendar = new GregorianCalendar(zone);
        calendar.clear();
        calendar.set(year, month, day, hour, minute);
        return calendar;
    }

    private static void assertNear(GregorianCalendar expected, GregorianCalendar actual, long toleranceMinutes) {
        // Integer division truncates, so a gap of 2 min 59 s counts as 2 minutes and still passes
        // a tolerance of 2.
        long minutes = Math.abs(expected.getTimeInMillis() - actual.getTimeInMillis()) / 60000;
        assertTrue(actual.getTime() + " is " + minutes + " min from " + expected.getTime(), minutes <= toleranceMinutes);
    }

    @Test
    public void seasonsFallOnTheirDatesAndSwapBetweenHemispheres() {
        // 2024: March equinox 20 Mar 03:06 UT, June solstice 20 Jun 20:51, September equinox
        // 22 Sep 12:44, December solstice 21 Dec 09:21.
        GregorianCalendar march = at(UTC, 2024, Calendar.MARCH, 20, 3, 6);
        GregorianCalendar june = at(UTC, 2024, Calendar.JUNE, 20, 20, 51);
        GregorianCalendar september = at(UTC, 2024, Calendar.SEPTEMBER, 22, 12, 44);
        GregorianCalendar december = at(UTC, 2024, Calendar.DECEMBER, 21, 9, 21);

        assertNear(december, SeasonDates.winterSolstice(2024, 47.4, ZURICH), 2);
        assertNear(june, SeasonDates.summerSolstice(2024, 47.4, ZURICH), 2);
        assertNear(march, SeasonDates.springEquinox(2024, 47.4, ZURICH), 2);
        assertNear(september, SeasonDates.autumnEquinox(2024, 47.4, ZURICH), 2);

        // At a southern latitude the names swap: the winter solstice is the June one and the
        // spring equinox is the September one.
        assertNear(june, SeasonDates.winterSolstice(2024, -33.9, ZURICH), 2);
        assertNear(december, SeasonDates.summerSolstice(2024, -33.9, ZURICH), 2);
        assertNear(september, SeasonDates.springEquinox(2024, -33.9, ZURICH), 2);
        assertNear(march, SeasonDates.autumnEquinox(2024, -33.9, ZURICH), 2);

        // The instant is expressed in the zone it is asked for.
        GregorianCalendar local = SeasonDates.summerSolstice(2024, 47.4, ZURICH);
        assertEquals(ZURICH, local.getTimeZone());
        // 20:51 UT in June is 22:51 in Zurich under summer time (UTC+2), so the hour reads 22.
        assertEquals(22, local.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void riseAndSetHoldAtHighLatitudesAndVanishInPolarNight() {
        // Reykjavik, 16 December 2026: sunrise 11:17, sunset 15:29 UT.
        GregorianCalendar reykjavik = at(UTC, 2026, Calendar.DECEMBER, 16, 12, 0);
        // Index 0 is sunrise and index 2 is sunset; deltaT is estimated from the calendar's local
        // date.
        GregorianCalendar[] times = SunTimes.computeTimes(reykjavik, 64.1466, -21.9426, DeltaT.estimate(reykjavik.toZonedDateTime().toLocalDate()));
        assertNear(at(UTC, 2026, Calendar.DECEMBER, 16, 11, 17), times[0], 2);
        assertNear(at(UTC, 2026, Calendar.DECEMBER, 16, 15, 29), times[2], 2);

        // At 78.2° N near the December solstice the sun stays below the horizon all day, so the
        // rise and set entries must be null.
        GregorianCalendar date = at(ZURICH, 2024, Calendar.DECEMBER, 21, 12, 0);
        double deltaT = DeltaT.estimate(date.toZonedDateTime().toLocalDate());
        GregorianCalendar[] riseSet = SunTimes.computeTimes(date, 78.2, 15.6, deltaT);
        assertNull(riseSet[0]);
        assertNull(riseSet[2]);
        // The overload that takes an elevation returns the morning crossing at index 0 and the
        // evening crossing at index 1. Here even the -6° crossings are missing.
        GregorianCalendar[] civil = SunTimes.computeTimes(-6.0, date, 78.2, 15.6, deltaT);
        assertNull(civil[0]);
        assertNull(civil[1]);
    }

    @Test
    public void twilightsSurroundTheDayInOrder() {
        GregorianCalendar date = at(ZURICH, 2024, Calendar.MARCH, 1, 12, 0);
        double deltaT = DeltaT.estimate(date.toZonedDateTime().toLocalDate());
        GregorianCalendar[] sun = SunTimes.computeTimes(date, 47.37, 8.54, deltaT);
        GregorianCalendar[] civil = SunTimes.computeTimes(-6.0, date, 47.37, 8.54, deltaT);
        GregorianCalendar[] nautical = SunTimes.computeTimes(-12.0, date, 47.37, 8.54, deltaT);
        GregorianCalendar[] astronomical = SunTimes.computeTimes(-18.0, date, 47.37, 8.54, deltaT);
        GregorianCalendar[] golden = SunTimes.computeTimes(6.0, date, 47.37, 8.54, deltaT);
        // Expected order through the day: astronomical, nautical and civil dawn, then sunrise and
        // the morning +6° crossing. Transit follows, then the evening +6° crossing and sunset, and
        // finally the twilights in reverse.
        GregorianCalendar[] order = {astronomical[0], nautical[0], civil[0], sun[0], golden[0], sun[1],
                golden[1], sun[2], civil[1], nautical[1], astronomical[1]};
        for (int i = 1; i < order.length; i++) {
            // before() is strict, so two equal instants would fail this check.
            assertTrue("entry " + i, order[i - 1].before(order[i]));
        }
        // Each crossing lies where the sun stands at the asked elevation.
        double[] elevations = {-6.0, -12.0, -18.0, 6.0};
        GregorianCalendar[][] crossings = {civil, nautical, astronomical, golden};
        for (int i = 0; i < elevations.length; i++) {
            for (GregorianCalendar crossing : crossings[i]) {
                // Recomputes the sun's height at each returned instant as 90° minus the SPA zenith
                // angle, at 0 m elevation with the same deltaT. It must match the target within
                // 0.01°.
                double elevation = 90.0 - SPA.calculateSolarPosition(crossing.toZonedDateTime(), 47.37, 8.54, 0, deltaT).getZenithAngle();
                assertEquals(elevations[i], elevation, 0.01);
            }
        }
        // Crossings come back in the zone of the input calendar.
        assertEquals(ZURICH, civil[0].getTimeZone());
    }

    @Test
    public void moonPhaseTurnsFromWaxingToWaningAtFullMoon() {
        // Full moon: 25 January 2024, 17:54 UT.
        GregorianCalendar full = at(UTC, 2024, Calendar.JANUARY, 25, 17, 54);
        GregorianCalendar dayBefore = at(UTC, 2024, Calendar.JANUARY, 24, 17, 54);
        GregorianCalendar dayAfter = at(UTC, 2024, Calendar.JANUARY, 26, 17, 54);
        // phase is signed. Its absolute value is 1 at full moon, and it is positive while waxing
        // and negative while waning, as the day-before and day-after checks require.
        assertEquals(1.0, Math.abs(MoonCalc.moonPosition(full, 47.37, 8.54, 100).phase), 0.01);
        double before = MoonCalc.moonPosition(dayBefore, 47.37, 8.54, 100).phase;
        double after = MoonCalc.moonPosition(dayAfter, 47.37, 8.54, 100).phase;
        assertTrue(before > 0.95);
        assertTrue(after < -0.95);
        // First quarter, 18 January 2024 03:53 UT: half lit, waxing.
        assertEquals(0.5, MoonCalc.moonPosition(at(UTC, 2024, Calendar.JANUARY, 18, 3, 53), 47.37, 8.54, 100).phase, 0.02);
    }

    @Test
    public void moonEventFlagsFollowTheLocalDay() {
        // Zurich, 3 January 2024: the moon sets before noon and rises only after midnight.
        MoonCalc.MoonEvents noRise = MoonCalc.moonEvents(at(ZURICH, 2024, Calendar.JANUARY, 3, 12, 0), 47.37, 8.54, 100);
        assertFalse(noRise.hasRise);
        assertTrue(noRise.hasSet);
        // The set instant falls on the same local day that was asked for.
        assertEquals(3, noRise.set.get(Calendar.DAY_OF_MONTH));
        // Zurich, 17 January 2024: it rises before noon and sets after midnight.
        MoonCalc.MoonEvents noSet = MoonCalc.moonEvents(at(ZURICH, 2024, Calendar.JANUARY, 17, 12, 0), 47.37, 8.54, 100);
        assertTrue(noSet.hasRise);
        assertFalse(noSet.hasSet);
        // Longyearbyen, 10 and 22 January 2024: below, then above the horizon all day.
        TimeZone longyearbyen = TimeZone.getTimeZone("Arctic/Longyearbyen");
        // On both days neither a rise nor a set happens. The noon altitude tells which case it is:
        // below the horizon on the 10th, above it on the 22nd.
        for (int day : new int[]{10, 22}) {
            GregorianCalendar date = at(longyearbyen, 2024, Calendar.JANUARY, day, 12, 0);
            MoonCalc.MoonEvents events = MoonCalc.moonEvents(date, 78.22, 15.65, 100);
            assertFalse(events.hasRise);
            assertFalse(events.hasSet);
            // For day 22 the altitude must be positive; for day 10 it must not be.
            assertEquals(day == 22, MoonCalc.moonPosition(date, 78.22, 15.65, 100).altitude > 0);
        }
    }
}
