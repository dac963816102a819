package calendar.seasons;

import net.e175.klaus.solarpositioning.DeltaT;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Solstices and equinoxes of a year as instants in a given zone, named for the observer's
 * hemisphere: a latitude below 0 swaps winter with summer and spring with autumn. The instants
 * follow Meeus, Astronomical Algorithms, chapter 27 (within about a minute for 1000 to 3000).
 */
public class SeasonDates {
    private static final int MARCH = 0, JUNE = 1, SEPTEMBER = 2, DECEMBER = 3;

    // Mean instants (JDE) for 2000 and their polynomial in Y = (year - 2000) / 1000.
    private static final double[][] MEAN = {
            {2451623.80984, 365242.37404, 0.05169, -0.00411, -0.00057},
            {2451716.56767, 365241.62603, 0.00325, 0.00888, -0.00030},
            {2451810.21715, 365242.01767, -0.11575, 0.00337, 0.00078},
            {2451900.05952, 365242.74049, -0.06223, -0.00823, 0.00032}};

    // Periodic terms A, B (degrees), C (degrees per Julian century).
    private static final double[][] TERMS = {
            {485, 324.96, 1934.136}, {203, 337.23, 32964.467}, {199, 342.08, 20.186},
            {182, 27.85, 445267.112}, {156, 73.14, 45036.886}, {136, 171.52, 22518.443},
            {77, 222.54, 65928.934}, {74, 296.72, 3034.906}, {70, 243.58, 9037.513},
            {58, 119.81, 33718.147}, {52, 297.17, 150.678}, {50, 21.02, 2281.226},
            {45, 247.54, 29929.562}, {44, 325.15, 31555.956}, {29, 60.93, 4443.417},
            {18, 155.12, 67555.328}, {17, 288.79, 4562.452}, {16, 198.04, 62894.029},
            {14, 199.76, 31436.921}, {12, 95.39, 14577.848}, {12, 287.11, 31931.756},
            {12, 320.81, 34777.259}, {9, 227.73, 1222.114}, {8, 15.45, 16859.074}};

    /** Winter solstice of the observer's hemisphere. */
    public static GregorianCalendar winterSolstice(int year, double latitude, TimeZone timeZone) {
        return season(latitude < 0 ? JUNE : DECEMBER, year, timeZone);
    }

    /** Summer solstice of the observer's hemisphere. */
    public static GregorianCalendar summerSolstice(int year, double latitude, TimeZone timeZone) {
        return season(latitude < 0 ? DECEMBER : JUNE, year, timeZone);
    }

    /** Spring equinox of the observer's hemisphere. */
    public static GregorianCalendar springEquinox(int year, double latitude, TimeZone timeZone) {
        return season(latitude < 0 ? SEPTEMBER : MARCH, year, timeZone);
    }

    /** Autumn equinox of the observer's hemisphere. */
    public static GregorianCalendar autumnEquinox(int year, double latitude, TimeZone timeZone) {
        return season(latitude < 0 ? MARCH : SEPTEMBER, year, timeZone);
    }

    private static GregorianCalendar season(int which, int year, TimeZone timeZone) {
        double y = (year - 2000) / 1000.0;
        double[] m = MEAN[which];
        double jde0 = m[0] + y * (m[1] + y * (m[2] + y * (m[3] + y * m[4])));
        double t = (jde0 - 2451545.0) / 36525.0;
        double w = Math.toRadians(35999.373 * t - 2.47);
        double deltaLambda = 1 + 0.0334 * Math.cos(w) + 0.0007 * Math.cos(2 * w);
        double s = 0;
        for (double[] term : TERMS) {
            s += term[0] * Math.cos(Math.toRadians(term[1] + term[2] * t));
        }
        double jde = jde0 + 0.00001 * s / deltaLambda;

        GregorianCalendar result = new GregorianCalendar(timeZone);
        // Julian day 2440587.5 is 1970-01-01 00:00; JDE counts terrestrial time, so ΔT is taken off.
        result.setTimeInMillis(Math.round((jde - 2440587.5) * 86400000.0));
        result.add(GregorianCalendar.MILLISECOND, (int) Math.round(-DeltaT.estimate(result.toZonedDateTime().toLocalDate()) * 1000));
        return result;
    }
}
