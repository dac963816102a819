/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK): a change of the camera,
 * worked out against the map's current projection.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(Projection current);
}
