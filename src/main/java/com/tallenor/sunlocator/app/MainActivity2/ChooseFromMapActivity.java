/*
 * Lets the user pick a point on a map and hands it back to the calling activity as a result.
 * onCreate reads the starting latitude and longitude from the intent and sets up the place search,
 * the map type dialog and the location callback, while the map loads asynchronously; onMapReady
 * then centres the camera on those coordinates. Three paths write the shared fields latitude,
 * longitude and placeName: a place picked in the search, a device fix requested by the GPS button,
 * and camera moves. okClicked returns the current values and finishes.
 */
package com.tallenor.sunlocator.app.MainActivity2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tallenor.sunlocator.app.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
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
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;

public class ChooseFromMapActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {

    private GoogleMap map;

    TextView coordinatesText;

    Location lastLocation = null;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * Wall-clock time in milliseconds when requestLocation last built a request; the location
     * callback compares against it to end updates after five seconds.
     */
    private long lastRequestTime = 0L;

    SearchView searchView;

    /**
     * The current choice returned by okClicked; it stays as an empty name at 0, 0 when the intent
     * carries no coordinates and nothing else writes it.
     */
    String placeName = "";
    double latitude = 0;
    double longitude = 0;


    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;

    }

    /**
     * Needs locationCallback, which onCreate creates, and location permission, which gpsButton
     * obtains through runWithPermission. Results arrive on the main looper, so the callback may
     * touch the map and views directly.
     */
    private void requestLocation() {
        System.out.println("Access granted");

        if (!isLocationEnabled2()) {
            showMessage(getString(R.string.message_please_turn_on_location_services));
            return;
        }
        System.out.println("GPS turned on");


        // High accuracy, with a fix every 10 s and none closer than 5 s apart; in practice the
        // callback stops updates soon after the first fixes.
        LocationRequest request = LocationRequest.create();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(100); //LocationRequest.PRIORITY_HIGH_ACCURACY == 100
        lastRequestTime = System.currentTimeMillis();

        if (locationClient == null) {
            showMessage(getString(R.string.message_can_not_use_location_services));
            return;
        }

        locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
    }

    private void updateCoordinatesFromCamera(){
        if (map == null) return;
        // This runs on every camera move. It overwrites latitude and longitude with the map
        // centre; a pan by the user also drops the searched place's name (onMapReady).
        latitude = map.getCameraPosition().target.latitude;
        longitude = map.getCameraPosition().target.longitude;
        updateCoordinatesText();
    }

    /**
     * index is the position picked in the map type dialog, in menuItems order (0 Normal, 1
     * Satellite, 2 Terrain, 3 Hybrid); any other value leaves the map type unchanged.
     */
    private void setMapTypeFromIndex(int index){
        if (index == 0)
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (index == 1)
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (index == 2)
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        else if (index == 3)
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
    }

    /**
     * Four decimals, so 51.50735 shows as "51.5074". String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private void updateCoordinatesText() {
        coordinatesText.setText(
                getString(R.string.text_latitude) +
                        ": " + String.format("%.4f", latitude) + "\n" +
                        getString(R.string.text_longitude) +
                        ": " + String.format("%.4f", longitude));
    }

    /**
     * API 28 and later ask LocationManager directly; older versions read the LOCATION_MODE
     * setting, which counts as off when it is missing.
     */
    boolean isLocationEnabled2() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        return lm.isLocationEnabled();
        } else {
            int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * With no bounds the camera pans to latitude and longitude and keeps its zoom; otherwise it
     * fits the viewport with no padding. The move is animated, so the camera move listener keeps
     * overwriting latitude and longitude with the map centre while it runs.
     */
    public void moveCamera(LatLngBounds bounds, String name){
        if (map == null) return;
        if (bounds == null)
            map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        else
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
        // Set after the animation starts. A camera move started by the API rather than a gesture
        // leaves the name alone, so it survives the move.
        placeName = name;

        updateCoordinatesText();
    }

    /**
     * Needs map to be set. Zoom 10 is used and the name is cleared, because these coordinates come
     * from the intent or a device fix, not a named place.
     */
    public void moveCameraToCoordinates() {
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0F));
        placeName = "";
        updateCoordinatesText();
    }

    /**
     * The caller reads the extras "name", "lat" and "long".
     */
    public void returnResult(String name, double latitude, double longitude){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("name", name);
        returnIntent.putExtra("lat", latitude);
        returnIntent.putExtra("long", longitude);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Needs a view with id container in the current layout.
     */
    public void showMessage(String message) {
        Snackbar.make(this.findViewById(R.id.container), message, Snackbar.LENGTH_LONG)
                .show();
    }

    @SuppressLint("MissingPermission")
    public void gpsButton(View view) {
        System.out.println("Button clcked");
        runWithPermission(()->requestLocation());
    }

    void stopLocationUpdates() {
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    public void okClicked(View view) {
        returnResult(placeName, latitude, longitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_from_map);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        coordinatesText = (TextView) findViewById(R.id.coordinates_text_view);
        searchView = findViewById(R.id.search_view);

        // The Places SDK is initialized once per process with the key stored in the manifest
        // meta-data. If the package lookup fails, the key stays empty.
        if (!Places.isInitialized()) {
            String apiKey = "";
            try{
                ApplicationInfo ai = getApplicationContext().getPackageManager()
                        .getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                apiKey = (String) bundle.get("com.google.android.places.API_KEY");
            } catch (PackageManager.NameNotFoundException e){}
            Places.initialize(getApplicationContext(),apiKey);
        }

        AutocompleteSupportFragment autocompleteSupportFragment =  (AutocompleteSupportFragment)getSupportFragmentManager().findFragmentById(R.id.autoCompleteSupport);
        // Only name, position and viewport are requested, and these are the only fields
        // onPlaceSelected reads.
        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.VIEWPORT));
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                placeName = place.getName();
                latitude = place.getLatLng().latitude;
                longitude =  place.getLatLng().longitude;
                LatLngBounds bounds = place.getViewport();
                moveCamera(bounds, placeName);
            }

            @Override
            public void onError(Status status) {
                showMessage(getString(R.string.message_error_loading_location));
            }
        });



        // The coordinates are still 0, 0 here; moveCameraToCoordinates in onMapReady shows the
        // values from the intent.
        updateCoordinatesText();

        // Get latitude and longitude from the intent
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // A missing key falls back to 0.
            latitude = extra.getDouble("latitude", 0);
            longitude = extra.getDouble("longitude", 0);
        }

        ImageButton mapType = (ImageButton) findViewById(R.id.map_type_button);
         mapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseFromMapActivity.this);

                CharSequence menuItems[] = new CharSequence[] {"Normal", "Satellite", "Terrain", "Hybrid"};

                // Set the dialog title
                builder.setTitle(R.string.text_select_map_type)
                        .setItems(menuItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMapTypeFromIndex(which);
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Each fix recentres the camera at zoom 10. Updates end once more than 5 s have passed
        // since the request, or once a fix is more accurate than 20 m. For example, a 35 m fix at
        // 3 s keeps updates running, and the next fix at 8 s stops them.
        locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        showMessage(getString(R.string.message_please_turn_on_location_services));
                        return;
                    }
                    Location location = locationResult.getLastLocation();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    moveCameraToCoordinates();

                    if (System.currentTimeMillis() - lastRequestTime > 5000)
                        stopLocationUpdates();
                    else if (location.getAccuracy() < 20)
                        stopLocationUpdates();
                }
            };
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // With rotation and tilt off, the map stays north-up and flat, so the camera target is
        // simply the point under the screen centre.
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setTiltGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setIndoorEnabled(false);

        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                updateCoordinatesFromCamera();
            }
        });
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                // A pan by the user leaves the searched place, so its name no longer applies.
                if (reason == REASON_GESTURE) placeName = "";
            }
        });

        // Goes to the coordinates from the intent, or to 0, 0 when there were none.
        moveCameraToCoordinates();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Ends any pending location updates so fixes don't keep moving the camera while the
        // activity is not in front.
        stopLocationUpdates();
    }
}
