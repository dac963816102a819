package calendar.seasons;

import java.util.GregorianCalendar;

public class JulianDate {
    private static final long J2000_MIDNIGHT_UT = 946684800000L; // 2000-01-01 00:00 UT
    private static final long DAY = 86400000L;

    /**
     * Whole days in UT since 2000-01-01 00:00 UT; the time of day is left out (see TimeOfDay).
     */
    public static double daysSinceJ2000(GregorianCalendar date) {
        return Math.floorDiv(date.getTimeInMillis() - J2000_MIDNIGHT_UT, DAY);
    }
}
