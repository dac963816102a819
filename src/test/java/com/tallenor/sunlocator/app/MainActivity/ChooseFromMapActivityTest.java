/*
 * Tests the map chooser opened from the main screen's Map button. openChooser captures
 * MainActivity's result request and builds the chooser from its intent; returnTo feeds the
 * chooser's result back through receiveResult. The tests cover search with a shadowed geocoder,
 * coordinates after panning, the map type dialog, the GPS button, backing out without a choice,
 * and removing location updates on destroy. idle() runs after each step so asynchronous map
 * callbacks and posted work take effect.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainActivityTest.zurich;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.idle;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.message;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.press;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.tallenor.sunlocator.lite.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseFromMapActivityTest {

    /**
     * Set by openChooser and read by returnTo, so openChooser must run first in a test.
     */
    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    private ChooseFromMapActivity openChooser() {
        // The main screen starts with Zurich already chosen at a fixed date, so an unchanged
        // location can be checked after cancelling.
        main = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(main, "Map");
        request = shadowOf(main).getNextStartedActivityForResult();
        ChooseFromMapActivity chooser = Robolectric.buildActivity(ChooseFromMapActivity.class, request.intent).setup().get();
        idle();
        return chooser;
    }

    private static GoogleMap map(ChooseFromMapActivity chooser) {
        // A one-element array carries the map out of the lambda; the callback fires during idle().
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.mapChooser)).getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    private void returnTo(ChooseFromMapActivity chooser) {
        // Replays the chooser's result code and data to the main screen as if the chooser had
        // closed.
        shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
    }

    @Test
    public void searchedPlaceIsChosenAndShownOnTheMainScreen() throws Exception {
        ChooseFromMapActivity chooser = openChooser();
        assertEquals(1, request.requestCode);
        // The coordinate view shows both values with four decimals.
        assertEquals("Latitude: 47.3769\nLongitude: 8.5417", text(chooser, R.id.coordTextView));

        AutocompleteSupportFragment search = (AutocompleteSupportFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        Address bern = new Address(Locale.getDefault());
        bern.setFeatureName("Bern");
        bern.setLatitude(46.948);
        bern.setLongitude(7.4474);
        // The fragment's private geocoder field is reached by reflection so its shadow can answer
        // the lookup with Bern.
        Field geocoder = AutocompleteSupportFragment.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(search)).setFromLocation(Collections.singletonList(bern));
        EditText field = (EditText) search.getView();
        field.setText("Bern");
        // The IME search action starts the lookup of the typed text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The map centres the place's viewport.
        LatLng centre = map(chooser).getCameraPosition().target;
        // Latitude is compared within 0.001, longitude within 1e-9.
        assertEquals(46.948, centre.latitude, 0.001);
        assertEquals(7.4474, centre.longitude, 1e-9);

        press(chooser, "OK");
        returnTo(chooser);
        // The latitude's last two shown digits may vary; the longitude must read 7.4474 exactly.
        assertTrue(text(main, R.id.textLocation), text(main, R.id.textLocation).matches("Bern\nLat: 46.94\\d\\d\nLon: 7.4474"));
        assertEquals(main.getString(R.string.MainTitleLocation) + ": Bern", message(main));
    }

    @Test
    public void panningGpsAndMapTypeThenBackChoosesNothing() {
        ChooseFromMapActivity chooser = openChooser();
        GoogleMap map = map(chooser);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(45.5, 9.25)));
        idle();
        // Panning the camera alone updates the coordinate text.
        assertEquals("Latitude: 45.5000\nLongitude: 9.2500", text(chooser, R.id.coordTextView));

        chooser.findViewById(R.id.buttonMapType).performClick();
        // Item 2 of the map type list selects terrain.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());

        // With fine location granted and a last known GPS fix set, the GPS button moves the camera
        // to that fix at zoom 10.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(46.2044);
        fix.setLongitude(6.1432);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        press(chooser, "GPS");
        assertEquals(new LatLng(46.2044, 6.1432), map.getCameraPosition().target);
        assertEquals(10f, map.getCameraPosition().zoom, 0);

        // Backing out sets RESULT_CANCELED; the main screen must then report that no location was
        // chosen and keep Zurich.
        chooser.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        returnTo(chooser);
        assertEquals(main.getString(R.string.LocationNoLocationChosen), message(main));
        assertEquals("Zurich\nLat: 47.3769\nLon: 8.5417", text(main, R.id.textLocation));
    }

    @Test
    public void closingTheChooserEndsItsLocationUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built with no intent; with the permission granted, the chooser registers location
        // updates during setup.
        ActivityController<ChooseFromMapActivity> chooser = Robolectric.buildActivity(ChooseFromMapActivity.class).setup();
        idle();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Destroying the chooser must remove every location listener it registered.
        chooser.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
