/*
 * Stand-in for com.google.android.gms.maps.Projection (Google Maps SDK): Web Mercator at the
 * camera's zoom (256 dp tiles), centred on the camera target in the view less its padding and
 * turned by the bearing; tilt is left out.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE = 256;

    final CameraPosition camera;
    final int width;
    final int height;
    final float density;
    private final int[] padding;

    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.padding = padding.clone();
        this.density = density;
    }

    /** Longitude as a fraction of the world's width, 0 at -180°. */
    static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = TILE * density * Math.pow(2, camera.zoom);
        double centreX = (padding[0] + width - padding[2]) / 2.0;
        double centreY = (padding[1] + height - padding[3]) / 2.0;
        double bearing = Math.toRadians(camera.bearing);
        double dx = point.x - centreX;
        double dy = point.y - centreY;
        // Screen up points along the bearing, so screen offsets turn by it onto the map.
        double mapDx = dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double mapDy = dx * Math.sin(bearing) + dy * Math.cos(bearing);
        double x = mercatorX(camera.target.longitude) + mapDx / worldSize;
        double y = mercatorY(camera.target.latitude) + mapDy / worldSize;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }
}
