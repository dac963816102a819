/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection current) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection current) {
                CameraPosition camera = current.camera;
                return new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection current) {
                CameraPosition camera = current.camera;
                return new CameraPosition(target, zoom, camera.tilt, camera.bearing);
            }
        };
    }

    /** The bounds' centre, at the largest zoom at which they fit the view less the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(Projection current) {
                CameraPosition camera = current.camera;
                double west = Projection.mercatorX(bounds.southwest.longitude);
                double east = Projection.mercatorX(bounds.northeast.longitude);
                if (east < west) east += 1;
                double width = east - west;
                double height = Projection.mercatorY(bounds.southwest.latitude) - Projection.mercatorY(bounds.northeast.latitude);
                double centreX = west + width / 2;
                double centreY = Projection.mercatorY(bounds.southwest.latitude) - height / 2;
                float zoom = camera.zoom;
                double tile = Projection.TILE * current.density;
                // When the view has no room left after padding, or the bounds are empty, the
                // current zoom is kept; the real SDK throws IllegalStateException if the map has
                // not been laid out yet.
                if (current.width > 2 * padding && current.height > 2 * padding && width > 0 && height > 0) {
                    zoom = (float) (Math.log(Math.min((current.width - 2 * padding) / (width * tile),
                            (current.height - 2 * padding) / (height * tile))) / Math.log(2));
                }
                LatLng centre = new LatLng(Projection.latitudeOf(centreY), Projection.longitudeOf(centreX));
                return new CameraPosition(centre, zoom, camera.tilt, camera.bearing);
            }
        };
    }
}
