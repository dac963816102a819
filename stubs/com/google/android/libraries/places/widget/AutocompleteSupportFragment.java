/*
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteSupportFragment (Google
 * Places SDK, a Google web service): a search field. On search it asks the device's Geocoder for
 * the typed name and hands the first address on as a Place (its name, position and a viewport
 * 0.1° around it), with the fields that were asked for; with no address it reports an error.
 */
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment implements TextView.OnEditorActionListener {
    private static final double VIEWPORT_HALF_SIZE = 0.1;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Geocoder geocoder;
    private List<Place.Field> placeFields = new ArrayList<>();
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        geocoder = new Geocoder(inflater.getContext());
        EditText field = new EditText(inflater.getContext());
        field.setHint(android.R.string.search_go);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setOnEditorActionListener(this);
        return field;
    }

    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the keyboard's search action starts a lookup, so no suggestions appear while
        // typing, unlike the Places SDK's autocomplete.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
        final String query = view.getText().toString().trim();
        geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(final List<Address> addresses) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (addresses.isEmpty()) listener.onError(new Status(13, "No place found")); // 13: ERROR
                        else listener.onPlaceSelected(toPlace(addresses.get(0), query));
                    }
                });
            }

            @Override
            public void onError(final String message) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onError(new Status(13, message));
                    }
                });
            }
        });
        return true;
    }

    private Place toPlace(Address address, String query) {
        // Where the address has no feature name, the name is the typed query; the Places SDK gives
        // the place's own name instead.
        String name = address.getFeatureName() != null ? address.getFeatureName() : query;
        LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
        LatLngBounds viewport = new LatLngBounds(
                new LatLng(point.latitude - VIEWPORT_HALF_SIZE, point.longitude - VIEWPORT_HALF_SIZE),
                new LatLng(point.latitude + VIEWPORT_HALF_SIZE, point.longitude + VIEWPORT_HALF_SIZE));
        return new Place(placeFields.contains(Place.Field.NAME) ? name : null,
                placeFields.contains(Place.Field.LAT_LNG) ? point : null,
                placeFields.contains(Place.Field.VIEWPORT) ? viewport : null);
    }
}
