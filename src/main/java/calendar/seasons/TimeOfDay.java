package calendar.seasons;

import java.util.GregorianCalendar;

public class TimeOfDay {
    /**
     * Seconds in UT since the midnight (UT) that starts the date's day.
     */
    public static double secondsOfDay(GregorianCalendar date) {
        return Math.floorMod(date.getTimeInMillis(), 86400000L) / 1000.0;
    }
}
