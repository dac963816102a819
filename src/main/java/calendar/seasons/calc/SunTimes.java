package calendar.seasons.calc;

import net.e175.klaus.solarpositioning.SPA;
import net.e175.klaus.solarpositioning.SunriseTransitSet;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SunTimes {
    private static final int STEP_MINUTES = 10;

    /**
     * Sunrise, transit (solar noon) and sunset of the date's day, in that order; an entry is null
     * where the sun does not rise or set that day.
     */
    public static GregorianCalendar[] computeTimes(GregorianCalendar date, double latitude, double longitude, double deltaT) {
        SunriseTransitSet times = SPA.calculateSunriseTransitSet(date.toZonedDateTime(), latitude, longitude, deltaT);
        return new GregorianCalendar[]{calendarOf(times.getSunrise()), calendarOf(times.getTransit()), calendarOf(times.getSunset())};
    }

    private static GregorianCalendar calendarOf(ZonedDateTime time) {
        return time == null ? null : GregorianCalendar.from(time);
    }

    /**
     * The times within the date's local day at which the sun's centre crosses the given elevation
     * in degrees (no refraction): [0] rising (morning), [1] setting (evening). An entry is null
     * where the sun does not cross that elevation in that direction during the day.
     */
    public static GregorianCalendar[] computeTimes(double elevation, GregorianCalendar date, double latitude, double longitude, double deltaT) {
        GregorianCalendar[] times = new GregorianCalendar[2];
        GregorianCalendar start = (GregorianCalendar) date.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        GregorianCalendar end = (GregorianCalendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);

        long before = start.getTimeInMillis();
        double heightBefore = height(before, date, latitude, longitude, deltaT) - elevation;
        while (before < end.getTimeInMillis() && (times[0] == null || times[1] == null)) {
            long after = Math.min(before + STEP_MINUTES * 60000L, end.getTimeInMillis());
            double heightAfter = height(after, date, latitude, longitude, deltaT) - elevation;
            int index = (heightBefore < 0 && heightAfter >= 0) ? 0 : (heightBefore >= 0 && heightAfter < 0) ? 1 : -1;
            if (index >= 0 && times[index] == null) {
                times[index] = calendarAt(crossing(before, after, heightBefore, elevation, date, latitude, longitude, deltaT), date);
            }
            before = after;
            heightBefore = heightAfter;
        }
        return times;
    }

    /** Bisects [low, high], where the height above the elevation changes sign, to a second. */
    private static long crossing(long low, long high, double heightLow, double elevation, GregorianCalendar date, double latitude, double longitude, double deltaT) {
        while (high - low > 1000) {
            long middle = (low + high) / 2;
            double heightMiddle = height(middle, date, latitude, longitude, deltaT) - elevation;
            if ((heightMiddle >= 0) == (heightLow >= 0)) {
                low = middle;
                heightLow = heightMiddle;
            } else {
                high = middle;
            }
        }
        return high;
    }

    private static double height(long millis, GregorianCalendar date, double latitude, double longitude, double deltaT) {
        return 90.0 - SPA.calculateSolarPosition(calendarAt(millis, date).toZonedDateTime(), latitude, longitude, 0, deltaT).getZenithAngle();
    }

    private static GregorianCalendar calendarAt(long millis, GregorianCalendar date) {
        GregorianCalendar calendar = new GregorianCalendar(date.getTimeZone());
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
