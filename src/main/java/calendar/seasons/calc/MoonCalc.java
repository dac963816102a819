package calendar.seasons.calc;

import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonTimes;

import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The moon for an observer, computed with commons-suncalc. elevation is the observer's height
 * above sea level in metres.
 */
public class MoonCalc {

    public static class MoonPosition {
        /** Degrees from north toward east. */
        public double azimuth;
        /** Degrees above the horizon, refraction included. */
        public double altitude;
        /** Lit fraction of the disc, 0 (new) to 1 (full); negative while waning. */
        public double phase;
    }

    public static class MoonEvents {
        public boolean hasRise;
        public boolean hasSet;
        public GregorianCalendar rise;
        public GregorianCalendar set;
    }

    public static MoonPosition moonPosition(Calendar date, double latitude, double longitude, double elevation) {
        org.shredzone.commons.suncalc.MoonPosition position = org.shredzone.commons.suncalc.MoonPosition.compute()
                .on(date).at(latitude, longitude).elevation(elevation).execute();
        MoonIllumination illumination = MoonIllumination.compute().on(date).execute();
        MoonPosition result = new MoonPosition();
        result.azimuth = position.getAzimuth();
        result.altitude = position.getAltitude();
        // suncalc's phase angle runs from -180 (new) through 0 (full) to 180 (new again).
        result.phase = illumination.getPhase() > 0 ? -illumination.getFraction() : illumination.getFraction();
        return result;
    }

    /**
     * Moonrise and moonset within the local day (midnight to midnight in the date's zone) of date.
     */
    public static MoonEvents moonEvents(Calendar date, double latitude, double longitude, double elevation) {
        MoonTimes times = MoonTimes.compute().on(date).midnight().at(latitude, longitude)
                .elevation(elevation).oneDay().execute();
        MoonEvents events = new MoonEvents();
        events.rise = toCalendar(times.getRise(), date);
        events.set = toCalendar(times.getSet(), date);
        events.hasRise = events.rise != null;
        events.hasSet = events.set != null;
        return events;
    }

    private static GregorianCalendar toCalendar(ZonedDateTime time, Calendar date) {
        if (time == null) return null;
        GregorianCalendar calendar = new GregorianCalendar(date.getTimeZone());
        calendar.setTimeInMillis(time.toInstant().toEpochMilli());
        return calendar;
    }
}
