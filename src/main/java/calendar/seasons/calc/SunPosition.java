package calendar.seasons.calc;

import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

import java.util.GregorianCalendar;

public class SunPosition {
    /**
     * The sun's position at the date's instant (NREL SPA at sea level), deltaT in seconds.
     */
    public static SolarCoordinates calculate(GregorianCalendar date, double latitude, double longitude, double deltaT) {
        AzimuthZenithAngle angle = SPA.calculateSolarPosition(date.toZonedDateTime(), latitude, longitude, 0, deltaT);
        return new SolarCoordinates(angle.getAzimuth(), angle.getZenithAngle());
    }
}
