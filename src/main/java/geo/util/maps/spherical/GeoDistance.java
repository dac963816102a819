package geo.util.maps.spherical;

import com.google.android.gms.maps.model.LatLng;

public class GeoDistance {
    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371009;

    /**
     * Great-circle distance in metres between two points (haversine formula).
     */
    public static double computeDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinHalfLat = Math.sin((lat2 - lat1) / 2);
        double sinHalfLon = Math.sin(Math.toRadians(to.longitude - from.longitude) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(lat1) * Math.cos(lat2) * sinHalfLon * sinHalfLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
