package calendar.seasons.calc;

import net.e175.klaus.solarpositioning.DeltaT;

import java.util.GregorianCalendar;

public class CalendarZone {
    /**
     * ΔT (terrestrial minus universal time) in seconds for the date, the time scale correction
     * that the sun calculations take.
     */
    public static double zoneOf(GregorianCalendar date) {
        return DeltaT.estimate(date.toZonedDateTime().toLocalDate());
    }
}
