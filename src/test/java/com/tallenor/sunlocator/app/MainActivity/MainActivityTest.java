/*
 * Drives the main screen through the MainScreen helpers, either launched fresh, launched after a
 * saved-place file, or restored from saved state. Most tests restore Zurich at 1 March 2024,
 * 10:00, so the shown time is fixed. The tests cover the coordinates dialog's degree conversion
 * and range checks, the GPS permission path with a simulated location manager, the time picker,
 * the time zone list, menu intents and card buttons. Where a permission is needed, the test grants
 * it and then calls onRequestPermissionsResult itself with the matching request code. The helpers
 * zurich, coordinatesDialog and type are package-visible and are shared with the other test
 * classes.
 */
package com.tallenor.sunlocator.app.MainActivity;

import static com.tallenor.sunlocator.app.MainActivity.MainScreen.afterEarlierRun;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.restored;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.idle;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.message;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.press;
import static com.tallenor.sunlocator.app.MainActivity.MainScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallenor.sunlocator.app.CameraActivity.CameraActivity;
import com.tallenor.sunlocator.app.CompassCalibrationActivity.CompassCalibrationActivity;
import com.tallenor.sunlocator.app.HelpActivity.HelpActivity;
import com.tallenor.sunlocator.app.MapActivity.MapsActivity;

import com.tallenor.sunlocator.lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Times are built and expected strings are formatted in this zone, so the results do not
     * depend on the machine's default zone.
     */
    static final TimeZone ZURICH = TimeZone.getTimeZone("Europe/Zurich");

    static GregorianCalendar zurich(int year, int month, int day, int hour, int minute) {
        GregorianCalendar date = new GregorianCalendar(ZURICH);
        // clear() zeroes the seconds and milliseconds, so the instant is exactly HH:mm:00.000.
        // Months are the 0-based Calendar constants.
        date.clear();
        date.set(year, month, day, hour, minute);
        return date;
    }

    @Test
    public void startShowsTheLastPlaceFromTheFileAtTheTimeNow() throws Exception {
        // The saved line holds name, latitude, longitude and zone ID, separated by semicolons.
        MainActivity activity = afterEarlierRun("Zurich;47.3769;8.5417;Europe/Zurich\n");
        assertEquals("Zurich\nLat: 47.3769\nLon: 8.5417", text(activity, R.id.textLocation));
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy");
        day.setTimeZone(ZURICH);
        // Only today's date is compared, because the screen shows the current time, whose minutes
        // cannot be predicted.
        assertTrue(text(activity, R.id.textTime).startsWith(day.format(new java.util.Date())));
        // The long and short zone names depend on whether daylight time applies right now.
        boolean summer = ZURICH.inDaylightTime(new java.util.Date());
        assertEquals(ZURICH.getDisplayName(summer, TimeZone.LONG) + " (" + ZURICH.getDisplayName(summer, TimeZone.SHORT) + ")", text(activity, R.id.textTimezone));
    }

    @Test
    public void restoredStateKeepsTheChosenPlaceAndTime() {
        MainActivity activity = restored("", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        // An empty saved name leaves out the name line entirely.
        assertEquals("Lat: 47.3769\nLon: 8.5417", text(activity, R.id.textLocation));
        assertEquals("01-Mar-2024 10:00", text(activity, R.id.textTime));
        // 1 March falls in winter time, so the standard name is used with "CET".
        assertEquals(ZURICH.getDisplayName(false, TimeZone.LONG) + " (CET)", text(activity, R.id.textTimezone));
    }

    static CoordinatesDialogFragment coordinatesDialog(MainActivity activity) {
        press(activity, "Coordinates");
        // The dialog is fetched by its fragment tag after the button press has run.
        return (CoordinatesDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("enterCoords");
    }

    /**
     * setText runs the field's text watchers, which is how the dialog's other fields are updated
     * in the assertions that follow.
     */
    static void type(CoordinatesDialogFragment dialog, int field, String text) {
        ((EditText) dialog.getView().findViewById(field)).setText(text);
    }

    @Test
    public void typedDegreesMinutesSecondsBecomeThePlace() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        CoordinatesDialogFragment dialog = coordinatesDialog(activity);
        // 33° 52' 12" = 33 + 52/60 + 12/3600 = 33.87, and 151° 12' 36" = 151 + 0.2 + 0.01 =
        // 151.21. Fields 3 to 5 hold latitude and fields 6 to 8 hold longitude.
        type(dialog, R.id.editText3, "33");
        type(dialog, R.id.editText4, "52");
        type(dialog, R.id.editText5, "12");
        type(dialog, R.id.editText6, "151");
        type(dialog, R.id.editText7, "12");
        type(dialog, R.id.editText8, "36");
        dialog.getView().findViewById(R.id.toggleButton2).performClick(); // south
        // The south toggle has flipped the sign. Both decimal fields show four places.
        assertEquals("-33.8700", ((EditText) dialog.getView().findViewById(R.id.editText)).getText().toString());
        assertEquals("151.2100", ((EditText) dialog.getView().findViewById(R.id.editText2)).getText().toString());
        dialog.getView().findViewById(R.id.button13).performClick();
        // idle() runs the work posted by the confirm click before the screen is read.
        idle();

        assertEquals("Lat: -33.8700\nLon: 151.2100", text(activity, R.id.textLocation));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.output_card_sun).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void typedDegreesAreDecimalWhateverTheLeadingZerosAndTheLocale() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        CoordinatesDialogFragment dialog = coordinatesDialog(activity);
        // "08" and "010" are read as decimal: 8 + 10/60 = 8.1667.
        type(dialog, R.id.editText3, "08");
        type(dialog, R.id.editText4, "010");
        type(dialog, R.id.editText6, "7");
        type(dialog, R.id.editText7, "09");
        assertEquals("8.1667", ((EditText) dialog.getView().findViewById(R.id.editText)).getText().toString());

        // Editing one decimal field reads the other as the minutes left it.
        type(dialog, R.id.editText2, "7.5");
        // The minutes field is rewritten as "10" without its leading zero: 0.1667 × 60 = 10.
        assertEquals("10", ((EditText) dialog.getView().findViewById(R.id.editText4)).getText().toString());
        // 8.1667 and 7.5 are both in range, so confirm stays enabled.
        assertTrue(dialog.getView().findViewById(R.id.button13).isEnabled());
    }

    @Test
    public void firstStartAsksForAPlaceAndShowsTheCardsOnceOneIsTyped() {
        // A launch with no saved file has no place, so the cards and the map button stay hidden.
        MainActivity activity = MainScreen.launched();
        assertEquals(activity.getString(R.string.MainSetLocation), text(activity, R.id.notsetInfo));
        assertEquals(View.GONE, activity.findViewById(R.id.output_card_sun).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button17).getVisibility());

        CoordinatesDialogFragment dialog = coordinatesDialog(activity);
        type(dialog, R.id.editText, "46.948");
        type(dialog, R.id.editText2, "7.4474");
        dialog.getView().findViewById(R.id.button13).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.notsetInfo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.output_card_moon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button17).getVisibility());
    }

    @Test
    public void outOfRangeCoordinatesAreRefused() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        CoordinatesDialogFragment dialog = coordinatesDialog(activity);
        // 91 exceeds 90, so confirm is disabled at once.
        type(dialog, R.id.editText, "91");
        assertFalse(dialog.getView().findViewById(R.id.button13).isEnabled());

        // 88° 30' passes the dialog's degree check but lies beyond the 88° the screen accepts.
        type(dialog, R.id.editText3, "88");
        // 88 + 30/60 = 88.5, which the screen rejects with a snackbar while keeping the old place.
        type(dialog, R.id.editText4, "30");
        dialog.getView().findViewById(R.id.button13).performClick();
        assertEquals(activity.getString(R.string.CoordsDialogLatOutOfRange), message(activity));
        assertEquals("Zurich\nLat: 47.3769\nLon: 8.5417", text(activity, R.id.textLocation));

        // A fresh dialog is opened for the longitude case.
        dialog = coordinatesDialog(activity);
        type(dialog, R.id.editText6, "180");
        // 180 + 30/60 = 180.5, which lies past the longitude limit.
        type(dialog, R.id.editText7, "30");
        dialog.getView().findViewById(R.id.button13).performClick();
        assertEquals(activity.getString(R.string.CoordsDialogLongOutOfRange), message(activity));
        assertEquals("Zurich\nLat: 47.3769\nLon: 8.5417", text(activity, R.id.textLocation));
    }

    /**
     * Builds a GPS fix at the given position with an altitude of 375 m and the current time.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(375);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void gpsAsksForPermissionThenTakesTheDeviceFix() {
        // The fix is set as last known before the screen starts, so it is waiting when permission
        // arrives.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(46.2044, 6.1432));
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(activity, "GPS");
        // The press only requests permission with code 1, and the place is unchanged until the
        // result comes in.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("Zurich\nLat: 47.3769\nLon: 8.5417", text(activity, R.id.textLocation));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted first and then the callback is made directly, as the system
        // would after the user allowed it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Lat: 46.2044\nLon: 6.1432", text(activity, R.id.textLocation));
        // The altitude is taken from the fix as well.
        assertEquals(375, activity.altitude, 0.01);
    }

    @Test
    public void withoutAFixGpsSaysSoAndUsesTheNextOne() {
        // Permission is granted up front, so GPS goes straight to the lookup and, with no fix
        // known, reports GPSNotTurnedOn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(activity, "GPS");
        assertEquals(activity.getString(R.string.GPSNotTurnedOn), message(activity));

        // The simulated fix becomes known to the manager, so the second press takes it.
        locationManager().simulateLocation(fix(46.9481, 7.4474));
        idle();
        press(activity, "GPS");
        assertEquals("Lat: 46.9481\nLon: 7.4474", text(activity, R.id.textLocation));
    }

    @Test
    public void timePickerSetsHourAndMinuteAndNowReturnsToTheCurrentTime() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(activity, "Time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Only the hour and minute change, and the date stays 1 March.
        picker.updateTime(6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01-Mar-2024 06:15", text(activity, R.id.textTime));

        // Now drops the chosen time and shows today's date again.
        press(activity, "Now");
        SimpleDateFormat day = new SimpleDateFormat("dd-MMM-yyyy");
        day.setTimeZone(ZURICH);
        assertTrue(text(activity, R.id.textTime).startsWith(day.format(new java.util.Date())));
    }

    @Test
    public void dateAndYearGraphOpenTheUpgradeScreen() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        // In this build, Date and Year open the upgrade screen instead of picking, and the shown
        // time stays as it was.
        press(activity, "Date");
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        press(activity, "Year");
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("01-Mar-2024 10:00", text(activity, R.id.textTime));
    }

    @Test
    public void timeZoneFromTheDeviceOrTheList() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        press(activity, "List");
        // The list is started for a result, and its intent is reused to build the list activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TimezoneListActivity.class.getName(), request.getComponent().getClassName());

        TimezoneListActivity list = Robolectric.buildActivity(TimezoneListActivity.class, request).setup().get();
        ListView rows = list.findViewById(R.id.positionList);
        int tokyo = list.names.indexOf("Tokyo (Asia)");
        // A null convertView makes the adapter build a fresh row.
        View row = rows.getAdapter().getView(tokyo, null, rows);
        assertEquals("GMT+9:00", ((TextView) row.findViewById(R.id.offset)).getText().toString());
        row.performClick();
        assertTrue(list.isFinishing());
        // The list's result is delivered back by hand, since no system passes it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The instant stays the same and only the zone changes: 10:00 CET = 09:00 UTC = 18:00 JST.
        assertEquals("01-Mar-2024 18:00", text(activity, R.id.textTime));
        assertTrue(text(activity, R.id.textTimezone).endsWith("(JST)"));

        press(activity, "Device");
        TimeZone device = TimeZone.getDefault();
        SimpleDateFormat shown = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        shown.setTimeZone(device);
        // Device shows the same restored instant in the default zone.
        assertEquals(shown.format(zurich(2024, Calendar.MARCH, 1, 10, 0).getTime()), text(activity, R.id.textTime));
        // The snackbar reads the time zone title, a colon and the device zone's display name.
        assertEquals(activity.getString(R.string.MainTitleTimezone) + ": " + device.getDisplayName(), message(activity));
    }

    @Test
    public void menuOpensCalibrationHelpProblemReportUpgradeRateAndTheSocialPage() {
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, zurich(2024, Calendar.MARCH, 1, 10, 0));
        ShadowActivity screen = shadowOf(activity);
        screen.clickMenuItem(R.id.action_calibrate);
        assertEquals(CompassCalibrationActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        screen.clickMenuItem(R.id.action_help);
        assertEquals(HelpActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        screen.clickMenuItem(R.id.upgrade);
        // Upgrade points to the store page of the pro package, and rate points to the lite
        // package.
        assertEquals("market://details?id=com.tallenor.sunlocator.pro", screen.getNextStartedActivity().getDataString());
        screen.clickMenuItem(R.id.rate);
        assertEquals("market://details?id=com.tallenor.sunlocator.lite", screen.getNextStartedActivity().getDataString());
        screen.clickMenuItem(R.id.facebook);
        assertEquals("https://social.example/app-page", screen.getNextStartedActivity().getDataString());

        screen.clickMenuItem(R.id.action_problem);
        // The problem dialog's positive button leads to help, and its negative button to an email
        // chooser.
        AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
        problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(HelpActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        screen.clickMenuItem(R.id.action_problem);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The chooser carries the email intent as EXTRA_INTENT, and its mailto data holds the
        // address.
        Intent email = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("contact@app.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void cardButtonsOpenTheMapAndTheCameraForTheirBody() {
        GregorianCalendar date = zurich(2024, Calendar.MARCH, 1, 10, 0);
        MainActivity activity = restored("Zurich", 47.3769, 8.5417, date);
        activity.findViewById(R.id.button17).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Sun", map.getStringExtra("skyObject"));
        assertEquals(date.getTimeInMillis(), ((GregorianCalendar) map.getSerializableExtra("date")).getTimeInMillis());
        assertEquals(47.3769, map.getDoubleExtra("latitude", 0), 0);
        assertEquals(8.5417, map.getDoubleExtra("longitude", 0), 0);
        // The restored state holds no altitude, yet the map is started with 500.
        assertEquals(500, map.getDoubleExtra("altitude", 0), 0);

        java.util.ArrayList<View> cameraButtons = new java.util.ArrayList<>();
        // The Camera button is looked up inside the moon card only, so the camera opens for the
        // Moon.
        activity.findViewById(R.id.output_card_moon).findViewsWithText(cameraButtons, "Camera", View.FIND_VIEWS_WITH_TEXT);
        cameraButtons.get(0).performClick();
        // The camera permission uses request code 2, and the camera screen starts only after the
        // granted result.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("Moon", camera.getStringExtra("skyObject"));
    }
}
