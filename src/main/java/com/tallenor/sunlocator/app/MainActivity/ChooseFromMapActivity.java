/*
 * Lets the user pick a location and hands it back to the calling activity as "name", "lat" and
 * "long" result extras. The fields latitude, longitude and placeName hold the pick. Their starting
 * values come from the launching intent. They are updated from the map camera (syncFromMap), from
 * a search pick (moveToBounds) or from the device location (gpsButton, then moveToCoordinates).
 * onCreate starts both the map load and the location client connection. The map is usable only
 * after onMapReady, and location reads only after onConnected.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

public class ChooseFromMapActivity extends AppCompatActivity
        implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_from_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapChooser);
        // The map arrives later in onMapReady, and until then map is null.
        mapFragment.getMapAsync(this);
        coordinatesText = (TextView) findViewById(R.id.coordTextView);
        searchView = (SearchView) findViewById(R.id.searchText);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The key is read from the application meta-data in the manifest. If the package
            // lookup fails, the exception is dropped.
            String apiKey = "";
            try {
                ApplicationInfo ai = getApplicationContext().getPackageManager()
                        .getApplicationInfo(getApplicationContext().getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                apiKey = (String) bundle.get("com.google.android.places.API_KEY");
            } catch (PackageManager.NameNotFoundException ex) {
            }
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Initialize the search bar
        AutocompleteSupportFragment searchBar =
                (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        // Only name, coordinates and viewport are requested, so the selected Place carries just
        // those. PlaceSelectionHandler is given this activity so it can act on the choice.
        searchBar.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.VIEWPORT));
        searchBar.setOnPlaceSelectedListener(new PlaceSelectionHandler(this));

        // Show the initial coordinates
        updateCoordinateText();

        // Set up GPS and Google Play Service
        locationRequest = LocationRequest.create();
        // Asks for a fix at most once a second (1000 ms), at balanced power rather than highest
        // accuracy. onConnected and gpsButton both use this request.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);

        // Create a GoogleApiClient instance
        locationApi = LocationServices.FusedLocationApi;
        GoogleApiClient.Builder client_builder = new GoogleApiClient.Builder(this)
          .addApi(LocationServices.API)
          .addConnectionCallbacks(this)
          .addOnConnectionFailedListener(this);
        client = client_builder.build();
        // Connecting triggers onConnected on success or onConnectionFailed on failure.
        if (client != null)
            client.connect();

        // Get intent information, if any
        Bundle extras = getIntent().getExtras();
        // If either key is missing from the extras, it falls back to 0.0. With no extras at all,
        // the fields keep their 0.0 defaults. onMapReady moves the map to these values.
        if (extras != null) {
            latitude = extras.getDouble("latitude", 0.0);
            longitude = extras.getDouble("longitude", 0.0);
        }

        final ImageButton button = (ImageButton)findViewById(R.id.buttonMapType);
        button.setOnClickListener(new MapLayerButtonClickListener(this));
    }

    // Maps a menu index to the map's type.
    void setMapType(int mapType) {
        // Indexes 0 to 3 pick normal, satellite, terrain or hybrid, and any other index leaves the
        // type as it is. The map must already be set by onMapReady.
        switch (mapType) {
            case 0: map.setMapType(GoogleMap.MAP_TYPE_NORMAL); break;
            case 1: map.setMapType(GoogleMap.MAP_TYPE_SATELLITE); break;
            case 2: map.setMapType(GoogleMap.MAP_TYPE_TERRAIN); break;
            case 3: map.setMapType(GoogleMap.MAP_TYPE_HYBRID); break;
        }
    }

    TextView coordinatesText;
    SearchView searchView;

    // For Google Location / Maps
    private GoogleMap map;
    /**
     * Holds the last location read from or pushed by the location client, and is null until one is
     * known.
     */
    Location currentLocation = null;
    GoogleApiClient client = null;
    FusedLocationProviderApi locationApi = null;
    LocationRequest locationRequest = null;
    /**
     * Set by moveToBounds and cleared by moveToCoordinates. okClicked returns it as the result
     * name.
     */
    String placeName = "";

    // Put map coordinates into latitude and longitude variables.
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Copies the camera center into the fields and refreshes the text, leaving placeName
     * unchanged. Before onMapReady it does nothing.
     */
    final void syncFromMap() {
        if (map == null) {
            return;
        }
        latitude = map.getCameraPosition().target.latitude;
        longitude = map.getCameraPosition().target.longitude;
        updateCoordinateText();
    }

    private void updateCoordinateText() {
        // Each value shows four decimals, so a latitude of 51.50735 reads "51.5074". String.format
        // uses the default locale, so the decimal separator may be a comma.
        coordinatesText.setText(
                getString(R.string.TagLatitude) + ": " +
                        String.format("%.4f", latitude) +
                        "\n" +
                        getString(R.string.TagLongitude) + ": " +
                        String.format("%.4f", longitude));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs the failure. The map and the search bar don't use this client.
        System.err.println("Connection failed");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setIndoorEnabled(false);

        // Two separate MapCameraListener instances receive the camera move and move-start events,
        // and each holds this activity.
        map.setOnCameraMoveListener(new MapCameraListener(this));
        map.setOnCameraMoveStartedListener(new MapCameraListener(this));

        // Moves to the coordinates from the intent, or to 0.0, 0.0 when there were no extras.
        moveToCoordinates();
    }

    public void moveToBounds(LatLngBounds bounds, String name) {
        if (map == null) {
            return;
        }
        // With no bounds, the camera recenters on the current fields and keeps its zoom. With
        // bounds, it fits them with 0 pixels of padding.
        map.animateCamera(bounds == null
                ? CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude))
                : CameraUpdateFactory.newLatLngBounds(bounds, 0));
        placeName = name;
        updateCoordinateText();
    }

    // Shows a message at the bottom of the screen.
    public void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.chooseFromMapLayout), text, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    // Return the position data to the calling activity.
    public void returnResult(String name, double latitude, double longitude) {
        // Uses the same "name", "lat" and "long" keys as PositionClickListener, so the caller
        // reads both kinds of result the same way. finish closes this screen after the result is
        // set.
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("lat", latitude);
        intent.putExtra("long", longitude);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // When user presses OK
    public void okClicked(View view) {
        // The name is whatever moveToBounds last stored, unless moveToCoordinates has cleared it
        // since.
        returnResult(placeName, latitude, longitude);
    }

    // Moves map to GPS.
    public void gpsButton(View view) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We need to get permission.
            // We will try again if we get it, which goes to onRequestPermissionsResult(), below.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            // Security and state errors from the client are caught and only logged, and the map
            // then stays where it is.
            try {
                // If the client has no last fix yet, this shows a message and asks for updates so
                // that onLocationChanged can store one. In that case the map does not move on this
                // press.
                currentLocation = LocationServices.FusedLocationApi.getLastLocation(client);
                if (currentLocation == null) {
                    showSnackbar(getString(R.string.GPSNotTurnedOn));
                    LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
                } else {
                    latitude = currentLocation.getLatitude();
                    longitude = currentLocation.getLongitude();
                    moveToCoordinates();
                }
            }
            catch (SecurityException exc) {
                System.err.println("Location: Security exception");
            }
            catch (IllegalStateException exc) {
                System.err.println("Illegal State Exception");
            }
        }
    }

    /**
     * Needs a ready map; it is called from onMapReady or after permission and GPS, never before the map
     * exists. Zoom level 10 is fixed.
     */
    public void moveToCoordinates() {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0f));
        // After this, a later OK returns these coordinates without the name from the last search.
        placeName = "";
        updateCoordinateText();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A cancelled prompt gives an empty grantResults, which is handled like a denial,
                // so nothing happens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // gpsButton never reads its view argument, so null is passed.
                    gpsButton(null);
                }
                return;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        System.err.println("connection suspended");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            // Starts updates at the 1000 ms interval, and each fix goes to onLocationChanged. The
            // last known location, if any, is stored but does not move the map.
            LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(client);
            if (currentLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
            }
        }
        catch (SecurityException exc) {
            System.err.println("Location: Security exception");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only stores the fix; the map and the latitude and longitude fields don't follow it.
        currentLocation = location;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The updates that onConnected and the GPS button asked for end with the screen.
        if (client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            client.disconnect();
        }
    }
}
