package calendar.seasons;

/**
 * A direction in the observer's sky: azimuth in degrees from north toward east, and altitude in
 * degrees above the horizon.
 */
public class HorizontalPosition {
    private final double azimuth;
    private final double altitude;

    public HorizontalPosition(double azimuth, double altitude) {
        this.azimuth = azimuth;
        this.altitude = altitude;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public double getAltitude() {
        return altitude;
    }
}
