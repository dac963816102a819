/*
 * Robolectric tests of the map screen, started with the same intent extras the main screen sends:
 * date, coordinates, altitude and the body's enum name. The info panel is checked against SPA and
 * MoonCalc for the same place and time. Other tests drive the seek bar, the body toggle, the
 * map-type dialog, the position lock, the compass sensor, the tools panel and the paid features,
 * and read the results from skyState, mapDrawView and map. Every start and camera move idles the
 * main looper so posted work has run before the assertions. LEGACY graphics mode lets the shadow
 * Canvas record drawn text, which texts() reads back.
 */
package com.tallenor.sunlocator.app.MapActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import calendar.seasons.calc.MoonCalc;
import calendar.seasons.calc.SunTimes;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tallenor.sunlocator.app.MainActivity.UpgradeActivity;
import com.tallenor.sunlocator.app.SkyState;
import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.app.sensor.FakeSensors;
import com.tallenor.sunlocator.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MapsActivityTest {
    private static final double LAT = 47.37, LON = 8.54;

    /**
     * Returns a new calendar on each call because tests change its fields. clear() keeps the
     * seconds at zero.
     */
    private static GregorianCalendar date() {
        GregorianCalendar date = new GregorianCalendar(TimeZone.getTimeZone("Europe/Zurich"));
        date.clear();
        date.set(2024, Calendar.JANUARY, 20, 10, 0);
        return date;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Started the way MainActivity.showMap starts it. */
    private static MapsActivity start(String skyObject) {
        return start(skyObject, date());
    }

    private static MapsActivity start(String skyObject, GregorianCalendar date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("date", date).putExtra("latitude", LAT).putExtra("longitude", LON)
                .putExtra("altitude", 500.0).putExtra("skyObject", skyObject);
        // setup() drives the activity through create, start and resume before the looper is idled.
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String info(MapsActivity activity) {
        return ((TextView) activity.findViewById(R.id.textInfo)).getText().toString();
    }

    /** "Elevation: x°" and "Azimuth: y°" as the engine gives them for the place at the time. */
    private static String[] expected(SkyState.SkyObject body, GregorianCalendar time) {
        double elevation, azimuth;
        // For the sun the elevation is 90° minus the zenith angle. For the moon, MoonCalc gives
        // the altitude directly.
        if (body == SkyState.SkyObject.Sun) {
            AzimuthZenithAngle sun = SPA.calculateSolarPosition(time.toZonedDateTime(), LAT, LON, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate()));
            elevation = 90 - sun.getZenithAngle();
            azimuth = sun.getAzimuth();
        } else {
            MoonCalc.MoonPosition moon = MoonCalc.moonPosition(time, LAT, LON, 100);
            elevation = moon.altitude;
            azimuth = moon.azimuth;
        }
        // Both lines use one decimal, for example "Elevation: 18.3°".
        return new String[]{"Elevation: " + String.format("%.1f", elevation) + "°", "Azimuth: " + String.format("%.1f", azimuth) + "°"};
    }

    @Test
    public void infoPanelShowsTheEnginePositionAndFollowsTheSeekBar() {
        // Runs the whole check once for each SkyObject value, passing its enum name as the extra.
        for (SkyState.SkyObject body : SkyState.SkyObject.values()) {
            MapsActivity activity = start(body.name());
            // The panel text is the assertion message, so a failure shows what was displayed.
            for (String line : expected(body, date())) assertTrue(info(activity), info(activity).contains(line));

            ((SunSeekBar) activity.findViewById(R.id.sunSeekBar)).setProgress(625); // 14:59
            // Same day and zone, only the hour and minute changed, to match the seek bar position.
            GregorianCalendar afternoon = date();
            afternoon.set(Calendar.HOUR_OF_DAY, 14);
            afternoon.set(Calendar.MINUTE, 59);
            assertTrue(info(activity), info(activity).startsWith("20-Jan-2024 14:59"));
            for (String line : expected(body, afternoon)) assertTrue(info(activity), info(activity).contains(line));
        }
    }

    @Test
    public void skyObjectButtonSwitchesBodyIconAndPhaseImage() {
        // Starting with the moon shows the moon icon, the phase line and a bitmap phase image.
        MapsActivity activity = start("Moon");
        ImageButton button = activity.findViewById(R.id.skyObjectChoice);
        ImageView phase = activity.findViewById(R.id.moonPhaseImage);
        assertEquals(R.drawable.icon_moon, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(info(activity).contains("Moon phase: "));
        assertTrue(phase.getDrawable() instanceof BitmapDrawable);

        // The button toggles between the two bodies, so two clicks return to the moon.
        button.performClick();
        assertEquals(SkyState.SkyObject.Sun, activity.skyState.getSkyObject());
        assertEquals(R.drawable.icon_sun, shadowOf(button.getDrawable()).getCreatedFromResId());
        // When the sun is chosen, the phase image becomes the transparent color rather than a
        // stale moon bitmap.
        assertEquals(android.R.color.transparent, shadowOf(phase.getDrawable()).getCreatedFromResId());
        assertFalse(info(activity).contains("Moon phase: "));

        button.performClick();
        assertEquals(SkyState.SkyObject.Moon, activity.skyState.getSkyObject());
        assertEquals(R.drawable.icon_moon, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void moonWithoutRiseThatDayDrawsNoStaleRise() {
        // Zurich, 3 January 2024: the sun rises, the moon only sets (11:52).
        GregorianCalendar day = date();
        // Keeps 10:00 and moves the day to the 3rd.
        day.set(Calendar.DAY_OF_MONTH, 3);
        MapsActivity activity = start("Sun", day);
        assertTrue(activity.mapDrawView.riseTime != null);
        // Switching to the moon must clear the sun's rise time, because the moon has no rise that
        // day.
        activity.findViewById(R.id.skyObjectChoice).performClick();
        assertEquals(null, activity.mapDrawView.riseTime);
        assertEquals(11, activity.mapDrawView.setTime.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void riseAndSetFollowAPlaceOrBodyChangedWithTheTime() {
        MapDrawView view = start("Sun").mapDrawView;
        LatLng reykjavik = new LatLng(64.15, -21.94);
        GregorianCalendar later = date();
        later.set(Calendar.HOUR_OF_DAY, 11);
        // Passes the view's own tilt, heading, zoom and object height, so only the time, place and
        // body change.
        view.update(view.tilt, view.heading, view.zoom, later, reykjavik, SkyState.SkyObject.Sun, view.objectHeight);
        GregorianCalendar[] sun = SunTimes.computeTimes(later, reykjavik.latitude, reykjavik.longitude, DeltaT.estimate(later.toZonedDateTime().toLocalDate()));
        // Compared in milliseconds, so the view must hold exactly the engine's instants for the
        // new place.
        assertEquals(sun[0].getTimeInMillis(), view.riseTime.getTimeInMillis());
        assertEquals(sun[2].getTimeInMillis(), view.setTime.getTimeInMillis());

        later.set(Calendar.HOUR_OF_DAY, 12);
        // Changing the body and the hour together must also recompute the rise.
        view.update(view.tilt, view.heading, view.zoom, later, reykjavik, SkyState.SkyObject.Moon, view.objectHeight);
        MoonCalc.MoonEvents moon = MoonCalc.moonEvents(later, reykjavik.latitude, reykjavik.longitude, 100);
        assertEquals(moon.rise.getTimeInMillis(), view.riseTime.getTimeInMillis());
    }

    private static List<String> texts(Canvas canvas) {
        List<String> texts = new ArrayList<>();
        // Reads the recorded text draws in drawing order.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
        return texts;
    }

    @Test
    public void hourLabelsCountTwelveHours() {
        MapsActivity activity = start("Sun");
        Canvas bar = new Canvas();
        activity.findViewById(R.id.sunSeekBar).draw(bar);
        // The seek bar labels every three hours in 12-hour form, eight labels in order.
        assertEquals(Arrays.asList("12am", "3am", "6am", "9am", "12pm", "3pm", "6pm", "9pm"), texts(bar));

        // Zurich, 20 January: the sun stands above the horizon from 9 to 16 o'clock.
        Canvas map = new Canvas();
        activity.mapDrawView.draw(map);
        // Only membership is checked, so extra labels or their order on the map do not matter.
        assertTrue(texts(map).toString(), texts(map).containsAll(Arrays.asList("9am", "12pm", "1pm", "4pm")));
    }

    @Test
    public void chosenMapTypeIsSetAndKeptForTheNextStart() {
        MapsActivity activity = start("Sun");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, activity.map.getMapType());
        activity.findViewById(R.id.buttonMapType).performClick();
        // Picks the second dialog item, expected to be satellite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, activity.map.getMapType());

        // A new activity starts with satellite, so the choice outlives the first instance.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, start("Sun").map.getMapType());
    }

    private static void moveMapTo(MapsActivity activity, double latitude, double longitude) {
        // Moves the camera in code. The idle lets the camera listeners run.
        activity.map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
        idle();
    }

    @Test
    public void placeFollowsTheMapUnlessLocked() {
        MapsActivity activity = start("Sun");
        moveMapTo(activity, LAT + 0.5, LON); // about 56 km: the place stays
        // The place is kept after a 0.5° move. The unlocked move below, about 233 km, updates it,
        // so the distance at which the place follows lies between those two.
        assertEquals(LAT, activity.skyState.getLatitude(), 1e-9);

        ((SwitchCompat) activity.findViewById(R.id.lockPosition)).setChecked(true);
        // Locking recentres the camera on the place, which the target check relies on.
        idle();
        assertFalse(activity.map.getUiSettings().isScrollGesturesEnabled());
        assertEquals(new LatLng(LAT, LON), activity.map.getCameraPosition().target);
        moveMapTo(activity, LAT + 2, LON); // about 220 km, but locked
        assertEquals(LAT, activity.skyState.getLatitude(), 1e-9);

        ((SwitchCompat) activity.findViewById(R.id.lockPosition)).setChecked(false);
        assertTrue(activity.map.getUiSettings().isScrollGesturesEnabled());
        moveMapTo(activity, LAT + 2, LON + 1);
        assertEquals(LAT + 2, activity.skyState.getLatitude(), 1e-9);
        assertEquals(LON + 1, activity.skyState.getLongitude(), 1e-9);
        GregorianCalendar time = date();
        // Recomputes the sun at the new place for the unchanged time.
        AzimuthZenithAngle sun = SPA.calculateSolarPosition(time.toZonedDateTime(), LAT + 2, LON + 1, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate()));
        assertTrue(info(activity).contains("Elevation: " + String.format("%.1f", 90 - sun.getZenithAngle()) + "°"));
    }

    @Test
    public void compassSwitchTurnsTheMapWithTheDevice() throws InterruptedException {
        // Registered before start so the activity finds the sensor when it starts.
        Sensor rotation = FakeSensors.add(Sensor.TYPE_ROTATION_VECTOR);
        MapsActivity activity = start("Sun");
        // Declination at the test place, 200 m, for the current time. The expected bearing is the
        // magnetic heading plus it: a declination of 3° gives 123°.
        float declination = new GeomagneticField((float) LAT, (float) LON, 200f, System.currentTimeMillis()).getDeclination();

        // Lying flat, turned 120° from magnetic north toward east.
        FakeSensors.send(rotation, FakeSensors.rotation(new double[]{-120, 0, 0, 1}));
        idle();
        assertEquals(120 + declination, activity.map.getCameraPosition().bearing, 0.1);

        ((SwitchCompat) activity.findViewById(R.id.compassDirection)).setChecked(false);
        Thread.sleep(60); // past the 50 ms throttle
        // The identity rotation (facing magnetic north) is sent after switching off. The bearing
        // must stay where it was.
        FakeSensors.send(rotation, 0, 0, 0, 1);
        idle();
        assertEquals(120 + declination, activity.map.getCameraPosition().bearing, 0.1);
    }

    @Test
    public void toolsButtonSlidesThePanelInAndOut() {
        MapsActivity activity = start("Sun");
        FloatingActionButton tools = activity.findViewById(R.id.mapTools);
        // The first click opens the panel and swaps the icon to the clear cross. The second click
        // closes it.
        tools.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.maptypeGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockpositionGroup).getVisibility());
        assertEquals(R.drawable.ic_clear_black_24dp, shadowOf(tools.getDrawable()).getCreatedFromResId());
        tools.performClick();
        assertEquals(R.drawable.ic_add_black_24dp, shadowOf(tools.getDrawable()).getCreatedFromResId());
        // Closed, nothing of the panel is left on the map: its container draws no box.
        assertEquals(null, ((View) activity.findViewById(R.id.maptypeGroup).getParent()).getBackground());
    }

    @Test
    public void dayOfYearAndTowerHeightOpenTheUpgradeScreen() {
        MapsActivity activity = start("Sun");
        Button mode = activity.findViewById(R.id.buttonChoice);
        // In this build the mode button opens the upgrade screen and leaves the time mode at
        // MinuteOfDay.
        mode.performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SkyState.TimeMode.MinuteOfDay, activity.skyState.getTimeMode());

        SwitchCompat tower = activity.findViewById(R.id.towerHeight);
        // Checking the tower switch opens the upgrade screen, turns the switch back off and adds
        // no sundial-height line.
        tower.setChecked(true);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tower.isChecked());
        assertFalse(info(activity).contains(activity.getString(R.string.MapsSundialHeight)));
    }
}
