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

import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

/**
 * Lets the user pick a point by panning a map, searching a place or using GPS, and returns its
 * name and coordinates.
 */
public class ChooseFromMapActivity extends androidx.appcompat.app.n
        implements
        com.google.android.gms.maps.e,
        com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2,
        com.google.android.gms.location.e {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_from_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .a(R.id.mapChooser);
        mapFragment.a(this);
        coordinatesText = (TextView) findViewById(R.id.coordTextView);
        searchView = (SearchView) findViewById(R.id.searchText);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // If the metadata lookup fails the SDK is initialized with an empty key.
            String apiKey = "";
            try {
                ApplicationInfo ai = getApplicationContext().getPackageManager()
                        .getApplicationInfo(getApplicationContext().getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // Throws if the app has no metadata bundle, because ai.metaData is then null.
                apiKey = (String) bundle.get("com.google.android.places.API_KEY");
            } catch (PackageManager.NameNotFoundException ex) {
            }
            // Initialization runs only once per process, guarded by isInitialized.
            Places.initialize(getApplicationContext(), apiKey);
        }

        // Initialize the search bar
        AutocompleteSupportFragment searchBar =
                (AutocompleteSupportFragment) getSupportFragmentManager().a(R.id.autocomplete_fragment);
        searchBar.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.VIEWPORT));
        searchBar.setOnPlaceSelectedListener(new PlaceSelectedListener(this));

        // Show the initial coordinates
        updateCoordinateText();

        // Set up GPS and Google Play Service
        locationRequest = LocationRequest.b();
        locationRequest.b(102);
        locationRequest.c(1000L);
        locationRequest.b(1000L);

        // Create a GoogleApiClient instance
        locationApi = com.google.android.gms.location.f.d;
        com.google.android.gms.common.api.f.a_2 client_builder = new com.google.android.gms.common.api.f.a_2(this)
          .a(com.google.android.gms.location.f.c)
          .a((com.google.android.gms.common.api.f.b_2)this)
          .a((com.google.android.gms.common.api.f.c_2)this);
        client = client_builder.a();
        // Connecting triggers d() on success or a() on failure.
        if (client != null)
            client.a();

        // Get intent information, if any
        Bundle extras = getIntent().getExtras();
        // Without extras the map starts at 0.0, 0.0.
        if (extras != null) {
            latitude = extras.getDouble("latitude", 0.0);
            longitude = extras.getDouble("longitude", 0.0);
        }

        final ImageButton button = (ImageButton)findViewById(R.id.buttonMapType);
        button.setOnClickListener(new MapTypeButtonListener(this));
    }

    // Maps a menu index to the map's type.
    private void setMapType(int mapType) {
        switch (mapType) {
            // Menu index 0 to 3 maps to map type 1 to 4; any other index leaves the type
            // unchanged.
            case 0: map.a(1); break;
            case 1: map.a(2); break;
            case 2: map.a(3); break;
            case 3: map.a(4); break;
        }
    }

    TextView coordinatesText;
    SearchView searchView;

    // For Google Location / Maps
    private com.google.android.gms.maps.c_2 map;
    Location currentLocation = null;
    com.google.android.gms.common.api.f client = null;
    com.google.android.gms.location.a_2 locationApi = null;
    LocationRequest locationRequest = null;
    String placeName = "";

    // Put map coordinates into latitude and longitude variables.
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Copies the camera target into latitude and longitude; does nothing before the map is ready.
     */
    final void syncFromMap() {
        if (map == null) {
            return;
        }
        latitude = map.a().a.a;
        longitude = map.a().a.b;
        updateCoordinateText();
    }

    private void updateCoordinateText() {
        coordinatesText.setText(
                getString(R.string.TagLatitude) + ": " +
                        String.format("%.4f", latitude) +
                        "\n" +
                        getString(R.string.TagLongitude) + ": " +
                        String.format("%.4f", longitude));
    }

    @Override
    public void a(c.c.a.a.c.a_2 connectionResult) {
        System.err.println("Connection failed");
    }

    @Override
    public void a(com.google.android.gms.maps.c_2  googleMap) {
        this.map = googleMap;
        // Configures map UI options once the map is ready, then centres on the stored coordinates.
        map.c().a(false);
        map.c().b(false);
        map.c().c(true);
        map.c().e(false);
        map.c().g(false);
        map.c().h(true);
        map.a(false);

        map.a(new MapCameraListener(this));

        // Map is non-null here, which moveToCoordinates requires.
        moveToCoordinates();
    }

    public void moveToBounds(LatLngBounds bounds, String name) {
        if (map == null) {
            return;
        }
        // With no bounds the camera only recentres on the current coordinates and keeps the zoom
        // level.
        map.a(bounds == null
                ? com.google.android.gms.maps.b_2.a(new LatLng(latitude, longitude))
                : com.google.android.gms.maps.b_2.a(bounds, 0));
        // Set after the move so the search result name is kept for the OK result.
        placeName = name;
        updateCoordinateText();
    }

    // Shows a message at the bottom of the screen.
    public void showSnackbar(String text) {
        Snackbar snackbar = Snackbar.a(findViewById(R.id.chooseFromMapLayout), text, 0);
        snackbar.k();
    }

    // Return the position data to the calling activity.
    public void returnResult(String name, double latitude, double longitude) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("lat", latitude);
        intent.putExtra("long", longitude);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // When user presses OK
    public void okClicked(View view) {
        // Returns the last place name, which is empty after a move to coordinates.
        returnResult(placeName, latitude, longitude);
    }

    // Moves map to GPS.
    public void gpsButton(View view) {
        if (androidx.core.content.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We need to get permission.
            // We will try again if we get it, which goes to onRequestPermissionsResult(), below.
            androidx.core.app.b_2.a(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else {
            try {
                // The last known location can be null when no fix exists, so updates are requested
                // and a message is shown instead.
                currentLocation = com.google.android.gms.location.f.d.a(client);
                if (currentLocation == null) {
                    showSnackbar(getString(R.string.GPSNotTurnedOn));
                    com.google.android.gms.location.f.d.a(client, locationRequest, this);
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
     * Needs a ready map; it is called from a() or after permission and GPS, never before the map
     * exists. Zoom level 10 is fixed.
     */
    public void moveToCoordinates() {
        map.a(com.google.android.gms.maps.b_2.a(new LatLng(latitude, longitude), 10.0f));
        // Clears the place name, since raw coordinates no longer match a searched place.
        placeName = "";
        updateCoordinateText();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array means the request was cancelled; only a grant retries.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gpsButton(null);
                }
                return;
            }
        }
    }

    @Override
    public void c(int i) {
        System.err.println("connection suspended");
    }

    @Override
    public void d(Bundle connectionHint) {
        try {
            // Updates go to onLocationChanged, which only stores the fix without moving the map.
            com.google.android.gms.location.f.d.a(client, locationRequest, this);
            currentLocation = com.google.android.gms.location.f.d.a(client);
            if (currentLocation == null) {
                com.google.android.gms.location.f.d.a(client, locationRequest, this);
            }
        }
        catch (SecurityException exc) {
            System.err.println("Location: Security exception");
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

    }
}
