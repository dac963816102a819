/*
 * Receives the result of a place search for ChooseFromMapActivity. A chosen place's name and
 * coordinates are stored on the activity before moveToBounds frames its viewport; an error only
 * shows a snackbar.
 */
package com.tallenor.sunlocator.app.MainActivity;

import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

class PlaceSelectionHandler implements PlaceSelectionListener {
    final ChooseFromMapActivity activity;

    PlaceSelectionHandler(ChooseFromMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(Status status) {
        this.activity.showSnackbar(this.activity.getString(R.string.TimezoneServerError));
    }

    @Override
    public void onPlaceSelected(Place place) {
        // MapCameraListener clears placeName only for camera moves started by a gesture, so the
        // move started here keeps the name.
        this.activity.placeName = place.getName();
        this.activity.latitude = place.getLatLng().latitude;
        this.activity.longitude = place.getLatLng().longitude;
        LatLngBounds viewport = place.getViewport();
        this.activity.moveToBounds(viewport, this.activity.placeName);
    }
}
