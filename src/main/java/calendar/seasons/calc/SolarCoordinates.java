package calendar.seasons.calc;

/**
 * The sun's topocentric direction: azimuth in degrees from north toward east, and zenith angle in
 * degrees, without refraction.
 */
public class SolarCoordinates {
    private final double azimuth;
    private final double zenith;

    SolarCoordinates(double azimuth, double zenith) {
        this.azimuth = azimuth;
        this.zenith = zenith;
    }

    public double azimuth() {
        return azimuth;
    }

    public double zenith() {
        return zenith;
    }
}
