/*
 * Shows a map around a location passed in the starting intent and draws the sun's or moon's
 * direction over it, with a text panel giving date, elevation, azimuth, moon phase and shadow
 * length. The intent supplies latitude, longitude, altitude, date and sky object, kept in one
 * SkyState shared with the seek bar and the small listener classes, which call back here to change
 * time, object, layer, lock, compass and tower height. updateInfo recomputes the position and text
 * and then calls refreshMap, which scales and redraws MapDrawView from the camera; refreshMap
 * calls updateInfo back when the camera has drifted far from the stored location. The map arrives
 * asynchronously, so refreshMap and setLocked return early while it is null, and onMapReady
 * restores the stored layer, compass and tower choices.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;

import calendar.seasons.HorizontalPosition;
import calendar.seasons.calc.MoonCalc;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

import com.tallenor.sunlocator.app.MoonPhaseRenderer;
import com.tallenor.sunlocator.app.MainActivity.UpgradeActivity;
import com.tallenor.sunlocator.app.SkyState;
import com.tallenor.sunlocator.app.SunSeekBar;
import com.tallenor.sunlocator.app.sensor.AccelerometerSensor;
import com.tallenor.sunlocator.app.sensor.OrientationListener;
import com.tallenor.sunlocator.app.sensor.OrientationSensor;
import com.tallenor.sunlocator.app.sensor.RotationVectorSensor;
import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.SphericalUtil;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, TowerHeightDialog.TowerHeightListener, OrientationListener {
    /**
     * Location from the intent; locking the position sends the sky state and camera back here.
     */
    LatLng initialPosition = null;
    GoogleMap map;
    /**
     * Magnetic declination in degrees at the start location, added to the sensor azimuth; it stays
     * 0 when no orientation sensor exists.
     */
    float declination = 0f;
    /**
     * Shared time, place and sky object: TimeSeekListener writes its date, and refreshMap may move
     * its coordinates to the camera target.
     */
    SkyState skyState = null;
    TextView infoText = null;
    Button choiceButton = null;
    SunSeekBar sunSeekBar = null;
    ImageView moonPhaseImage = null;

    Display display;

    SliderMode sliderMode = SliderMode.MinuteOfDay;

    MapDrawView mapDrawView = null;

    boolean sensorAvailable = false;
    /**
     * Stays null when neither the rotation-vector nor the accelerometer sensor could be created,
     * which onResume and onPause check.
     */
    private OrientationSensor orientationSensor;
    boolean panelOpen = false;
    /**
     * Panel rows rest at this x translation when open and 1200 pixels further right when closed.
     */
    int panelOffset = 0;

    ImageButton skyObjectButton;

    SharedPreferences preferences;

    boolean lockPosition = false;
    boolean compassEnabled = false;
    boolean towerHeightEnabled = false;
    /**
     * Tower height used when the tower option is on, in feet when towerHeightImperial is set and
     * in meters otherwise.
     */
    int towerHeight = 100;
    boolean towerHeightImperial = false;

    /**
     * Its time zone is set in onCreate to the zone of the calendar passed in, so the shown time is
     * that calendar's local time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Wall-clock time of the last orientation event that was handled, used by the 50 ms throttle.
     */
    long lastSensorUpdate = 0;

    @Override
    public void onOrientationChanged() {
        // throttle updates to at most one every 50 ms
        if (System.currentTimeMillis() - lastSensorUpdate < 50) return;
        lastSensorUpdate = System.currentTimeMillis();
        int rotation = display.getRotation();

        // Azimuth, pitch and roll
        float[] values = new float[3];
        orientationSensor.getOrientation(values, SensorManager.AXIS_X, SensorManager.AXIS_Y);

        // Converts radians to degrees and adds the declination, turning the magnetic heading into
        // one relative to true north.
        float azimuth = (float) Math.toDegrees(values[0]) + declination;

        // Offsets the heading by screen rotation so it follows the displayed top edge; for example
        // a 10° reading in ROTATION_270 gives -80°, which the step below turns into 280°.
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                azimuth += 90;
                break;
            case Surface.ROTATION_180:
                azimuth += 180;
                break;
            case Surface.ROTATION_270:
                azimuth -= 90;
                break;
        }

        // A negative heading is raised by one full turn, so -30 becomes 330.
        if (azimuth < 0) azimuth += 360;

        // Compass mode rotates the camera to the heading while keeping its target, tilt and zoom,
        // then redraws the overlay right away instead of waiting for the camera to go idle.
        if (compassEnabled && map != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(map.getCameraPosition().target);
            builder.tilt(map.getCameraPosition().tilt);
            builder.zoom(map.getCameraPosition().zoom);
            builder.bearing(azimuth);
            CameraPosition cp = builder.build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            refreshMap();
        }
    }

    @Override
    public void onTowerHeightSet(int height, boolean imperialUnits) {
        // A positive height turns the tower on and stores the flag, value and unit; zero or less
        // unchecks the tower switch and stores the option as off.
        if (height > 0) {
            towerHeightEnabled = true;
            towerHeight = height;
            towerHeightImperial = imperialUnits;
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("setTowerHeight",true);
            ed.putInt("setTowerHeightValue", height);
            ed.putBoolean("setTowerHeightUnitImperial", towerHeightImperial);
            ed.commit();
        } else {
            SwitchCompat chk = (SwitchCompat) findViewById(R.id.towerHeight);
            chk.setChecked(false);
            SharedPreferences.Editor ed = preferences.edit();
            ed.putBoolean("setTowerHeight", false);
            ed.commit();
        }
        // Both outcomes redraw so the overlay and text reflect the new setting.
        refreshMap();
        updateInfo();
    }

    enum SliderMode {
        MinuteOfDay,
        DayOfYear
    }

    /**
     * Day-of-year mode is not applied here: asking for it only opens the upgrade screen and leaves
     * the sky state in its current mode, while minute-of-day is stored and relabels the choice
     * button.
     */
    protected void onTimeModeChanged(SkyState.TimeMode timeMode) {
        if (timeMode == SkyState.TimeMode.DayOfYear) {
            openUpgrade();
        } else if (timeMode == SkyState.TimeMode.MinuteOfDay) {
            skyState.setTimeMode(timeMode);
            sunSeekBar.refreshProgress();
            choiceButton.setText(getString(R.string.TagTimeOfDay));
        }
        // Runs for either mode, so the bar always redraws from whatever mode the sky state now
        // holds.
        sunSeekBar.refreshProgress();
    }

    public void openUpgrade() {
        Intent intent = new Intent(this, UpgradeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        infoText = (TextView) findViewById(R.id.textInfo);
        mapDrawView = (MapDrawView) findViewById(R.id.mapDrawView);
        moonPhaseImage = (ImageView) findViewById(R.id.moonPhaseImage);
        skyObjectButton = (ImageButton) findViewById(R.id.skyObjectChoice);
        sunSeekBar = (SunSeekBar) findViewById(R.id.sunSeekBar);

        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady; until then the map field is null.
        mapFragment.getMapAsync(this);

        // use the rotation vector sensor, falling back to the accelerometer
        try {
            // Each sensor constructor throws when its hardware is missing, so sensorAvailable ends
            // true only if one of the two succeeds; the sensor created reports back to this
            // activity as its orientation listener.
            orientationSensor = new RotationVectorSensor((SensorManager) getSystemService(android.content.Context.SENSOR_SERVICE), this);
            sensorAvailable = true;
        } catch (OrientationSensor.SensorUnavailableException e) {
            try {
                orientationSensor = new AccelerometerSensor((SensorManager) getSystemService(android.content.Context.SENSOR_SERVICE), this);
                sensorAvailable = true;
            } catch (OrientationSensor.AccelerometerUnavailableException e2) {
                sensorAvailable = false;
            }
        }

        // Kept for the rotation check in onOrientationChanged.
        display = getWindowManager().getDefaultDisplay();

        Bundle extras = getIntent().getExtras();
        // A missing latitude or longitude reads as 0, the Bundle default.
        double latitude = extras.getDouble("latitude");
        double longitude = extras.getDouble("longitude");
        double altitude = extras.getDouble("altitude", 0);
        GregorianCalendar date = (GregorianCalendar) getIntent().getSerializableExtra("date");
        initialPosition = new LatLng(latitude, longitude);
        // Starts with the sun in minute-of-day mode; the object is replaced just below from the
        // intent's "skyObject" value.
        skyState = new SkyState(latitude, longitude, altitude, date, SkyState.SkyObject.Sun, SkyState.TimeMode.MinuteOfDay);

        if (sensorAvailable) {
            // Declination matters only for sensor headings, so it is computed only when a sensor
            // exists, at a fixed 200 m altitude and the current time.
            GeomagneticField gmm = new GeomagneticField(
                    (float) latitude,
                    (float) longitude,
                    200f,
                    System.currentTimeMillis());
            declination = gmm.getDeclination();
        }

        // Any value other than "Sun", in any letter case, selects the moon.
        if (extras.getString("skyObject").equalsIgnoreCase("Sun")) {
            skyState.setSkyObject(SkyState.SkyObject.Sun);
            skyObjectButton.setImageResource(R.drawable.icon_sun);
        } else {
            skyState.setSkyObject(SkyState.SkyObject.Moon);
            skyObjectButton.setImageResource(R.drawable.icon_moon);
        }
        // Must come before updateInfo, which formats the date with this formatter.
        dateFormat.setTimeZone(skyState.getDate().getTimeZone());
        // updateInfo also calls refreshMap, which returns at once here because the map is not
        // ready yet.
        updateInfo();
        // The bar reads its mode and date from this same SkyState, so later changes show after
        // refreshProgress.
        sunSeekBar.setStatus(skyState);
        sunSeekBar.refreshProgress();
        sunSeekBar.setOnSeekBarChangeListener(new TimeSeekListener(this));
        choiceButton = (Button) findViewById(R.id.buttonChoice);
        // The choice button is looked up here, before onMapReady reads its height for map padding.
        choiceButton.setOnClickListener(new DateModeToggleListener(this));

        ImageButton buttonMapType = (ImageButton) findViewById(R.id.buttonMapType);
        buttonMapType.setOnClickListener(new MapTypeClickListener(this));

        ImageButton skyObjectChoice = (ImageButton) findViewById(R.id.skyObjectChoice);
        skyObjectChoice.setOnClickListener(new SkyObjectClickListener(this));

        FloatingActionButton mapTools = (FloatingActionButton) findViewById(R.id.mapTools);
        mapTools.setOnClickListener(new MapToolsClickListener(this));

        SwitchCompat lockPositionCheckBox = (SwitchCompat) findViewById(R.id.lockPosition);
        lockPositionCheckBox.setOnCheckedChangeListener(new LockPositionListener(this));

        SwitchCompat compassToggle = (SwitchCompat) findViewById(R.id.compassDirection);
        compassToggle.setOnCheckedChangeListener(new CompassDirectionListener(this));

        SwitchCompat towerHeightToggle = (SwitchCompat) findViewById(R.id.towerHeight);
        towerHeightToggle.setOnCheckedChangeListener(new TowerHeightSwitchListener(this));

        if (lockPosition) {
            map.getUiSettings().setScrollGesturesEnabled(false);
        }

        // Activity-private store for the layer, compass and tower settings that onMapReady
        // restores and the listeners write.
        preferences = getPreferences(Context.MODE_PRIVATE);

        // Starts the panel rows off screen, 1200 pixels right of panelOffset, so togglePanel can
        // slide them in.
        final int outsideTransform = panelOffset + 1200;

        findViewById(R.id.labelMapType).animate().translationX(outsideTransform).start();
        findViewById(R.id.buttonMapType).animate().translationX(outsideTransform).start();

        findViewById(R.id.textView27).animate().translationX(outsideTransform).start();
        findViewById(R.id.lockPosition).animate().translationX(outsideTransform).start();

        findViewById(R.id.textView29).animate().translationX(outsideTransform).start();
        findViewById(R.id.towerHeight).animate().translationX(outsideTransform).start();

        findViewById(R.id.textView28).animate().translationX(outsideTransform).start();
        findViewById(R.id.compassDirection).animate().translationX(outsideTransform).start();
    }

    /**
     * Indexes follow the item order in MapTypeClickListener; any other value leaves the map type
     * unchanged. The map must already be set.
     */
    void setLayerType(int layerType) {
        switch (layerType) {
            case 0: {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            }
            case 1: {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            }
            case 2: {
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            }
            case 3: {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Bottom padding reserves the choice button's height; padding moves the map centre up by
        // half of it, so the overlay is shifted up by the same half to stay on the centre.
        map.setPadding(0,0,0,choiceButton.getHeight());
        mapDrawView.setOffset(0, choiceButton.getHeight() / -2);

        // Opens on the sky state's position, tilted 30° at zoom 15 with north up.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(skyState.getLatLng());
        builder.tilt(30);
        builder.zoom(15);
        builder.bearing(0);
        CameraPosition cp = builder.build();

        map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        map.setIndoorEnabled(false);

        // Camera idle triggers the overlay redraw through CameraIdleListener.
        map.setOnCameraMoveListener(new CameraMoveListener(this));
        map.setOnCameraIdleListener(new CameraIdleListener(this));
        map.setOnCameraMoveStartedListener(new CameraMoveStartedListener(this));

        // Only draws once a date is present, since the overlay and sky position both need it.
        if (skyState.getDate() != null) {
            refreshMap();
        }

        // Restores the stored layer index, default 0 for the normal layer.
        int layerType = preferences.getInt("setLayerType", 0);
        boolean compassPreference = preferences.getBoolean("setCompassDirection", true);
        setLayerType(layerType);
        // Compass mode needs both the stored choice, default on, and a working sensor.
        compassEnabled = (!compassPreference) || (!sensorAvailable) ? false : true;
        SwitchCompat chk = (SwitchCompat) findViewById(R.id.compassDirection);
        chk.setChecked(compassEnabled);

        // Loads the tower settings after the refresh above, which therefore ran with the defaults.
        towerHeightEnabled = preferences.getBoolean("setTowerHeight", false);
        towerHeight = preferences.getInt("setTowerHeightValue", 100);
        towerHeightImperial = preferences.getBoolean("setTowerHeightUnitImperial", false);

        // With the tower off the switch is just unchecked; with it on the overlay and text are
        // redrawn using the height just loaded.
        if (!towerHeightEnabled) {
            chk = (SwitchCompat) findViewById(R.id.towerHeight);
            chk.setChecked(false);
        } else {
            refreshMap();
            updateInfo();
        }
    }

    protected void setCompassEnabled(boolean checked) {
        // Stores the effective value, so without a sensor the stored choice becomes false.
        compassEnabled = checked && sensorAvailable;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("setCompassDirection", compassEnabled);
        editor.commit();
    }

    /**
     * The flag is kept even when the map is not ready. Locking disables panning and sends both sky
     * state and camera back to the start location; unlocking only re-enables panning.
     */
    protected void setLocked(boolean checked) {
        this.lockPosition = checked;
        if (map == null) return;
        if (lockPosition) {
            map.getUiSettings().setScrollGesturesEnabled(false);
            skyState.setLatitude(initialPosition.latitude);
            skyState.setLongitude(initialPosition.longitude);
            map.animateCamera(CameraUpdateFactory.newLatLng(skyState.getLatLng()));
            refreshMap();
        } else {
            map.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    protected void togglePanel() {

        // Opening shows the groups and slides rows in with deceleration, staggered 0, 50, 100 and
        // 150 ms, with the compass row only when a sensor exists; closing slides every row back
        // out with acceleration on the same stagger and leaves group visibility as it was.
        if (!panelOpen) {
            findViewById(R.id.maptypeGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.labelMapType).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).start();
            findViewById(R.id.buttonMapType).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).start();

            findViewById(R.id.lockpositionGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.textView27).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(50).start();
            findViewById(R.id.lockPosition).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(50).start();

            findViewById(R.id.towerheightGroup).setVisibility(View.VISIBLE);
            findViewById(R.id.textView29).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(100).start();
            findViewById(R.id.towerHeight).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(100).start();

            if (sensorAvailable) {
                findViewById(R.id.compassdirectionGroup).setVisibility(View.VISIBLE);
                findViewById(R.id.textView28).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(150).start();
                findViewById(R.id.compassDirection).animate().translationX(panelOffset).setInterpolator(new DecelerateInterpolator()).setStartDelay(150).start();
            }
            FloatingActionButton mapTools = (FloatingActionButton) findViewById(R.id.mapTools);
            // The tools button shows a clear icon while the panel is open and an add icon while it
            // is closed.
            mapTools.setImageResource(R.drawable.ic_clear_black_24dp);

        } else {
            final int outsideTransform = panelOffset + 1200;
            findViewById(R.id.labelMapType).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).start();
            findViewById(R.id.buttonMapType).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).start();

            findViewById(R.id.textView27).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(50).start();
            findViewById(R.id.lockPosition).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(50).start();

            findViewById(R.id.textView29).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(100).start();
            findViewById(R.id.towerHeight).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(100).start();

            findViewById(R.id.textView28).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(150).start();
            findViewById(R.id.compassDirection).animate().translationX(outsideTransform).setInterpolator(new AccelerateInterpolator()).setStartDelay(150).start();
            FloatingActionButton mapTools = (FloatingActionButton) findViewById(R.id.mapTools);
            mapTools.setImageResource(R.drawable.ic_add_black_24dp);

        }
        // Flipped after the animations, so each call undoes the one before.
        panelOpen = !panelOpen;
    }

    /**
     * The tower is marked off first. Turning the switch on opens the upgrade screen and flips the
     * switch back off; turning it off stores the off state and redraws text and overlay.
     */
    protected void handleTowerHeightToggle(boolean checked) {
        towerHeightEnabled = false;
        if (checked == true) {
            openUpgrade();
            SwitchCompat chk = (SwitchCompat) findViewById(R.id.towerHeight);
            chk.setChecked(false);
        } else if (checked == true) {
            FragmentManager manager = getSupportFragmentManager();
            TowerHeightDialog dialogFragment = new TowerHeightDialog();
            dialogFragment.show(manager, "setHeightDialog");
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("setTowerHeight", false);
            editor.commit();
            refreshMap();
            updateInfo();
        }

    }

    /**
     * Builds the info text from computeSkyPosition: date with a daylight-aware short zone name,
     * elevation, azimuth, the moon phase for the moon, then a shadow line; it ends by redrawing
     * the overlay.
     */
    final void updateInfo() {
        HorizontalPosition pos = computeSkyPosition();
        CharSequence dateString = dateFormat.format(skyState.getDate().getTime());
        CharSequence timeZone = skyState.getDate().getTimeZone().getDisplayName(
                skyState.getDate().getTimeZone().inDaylightTime(skyState.getDate().getTime()),
                TimeZone.SHORT);
        CharSequence info = dateString + "\n" + timeZone;

        if (skyState.getSkyObject() == SkyState.SkyObject.Sun) {
            info += "\n" + getString(R.string.TagElevation) + ": " + String.format("%.1f", pos.getAltitude()) + "°";
            // A sun elevation below -0.8333° adds the night tag.
            if (pos.getAltitude() < -0.8333)
                info += " (" + getString(R.string.TagNight) + ")";
            info += "\n" + getString(R.string.MainAzimuth) + ": " + String.format("%.1f", pos.getAzimuth()) + "°";
            // The phase image is cleared for the sun and only drawn for the moon.
            moonPhaseImage.setImageResource(android.R.color.transparent);
        } else if (skyState.getSkyObject() == SkyState.SkyObject.Moon) {
            MoonCalc.MoonPosition mpos = MoonCalc.moonPosition(skyState.getDate(), skyState.getLatitude(), skyState.getLongitude(), 100);
            info += "\n" + getString(R.string.TagElevation) + ": " + String.format("%.1f", pos.getAltitude()) + "°";
            // The moon is tagged as not visible below 0° elevation.
            if (pos.getAltitude() < 0)
                info += " (" + getString(R.string.TagNotVisible) + ")";
            info += "\n" + getString(R.string.MainAzimuth) + ": " + String.format("%.1f", pos.getAzimuth()) + "°";
            // The phase magnitude gives the percent and its sign the trend; for example -0.42
            // shows "42%" with the waning label.
            info += "\n" + getString(R.string.TagMoonPhase) + ": " + String.format("%.0f", Math.abs(mpos.phase) * 100) + "% (" + getString(mpos.phase < 0 ? R.string.MoonWaning : R.string.MoonWaxing) + ")";
            moonPhaseImage.setImageBitmap(MoonPhaseRenderer.renderMoonPhase(this, mpos.phase, skyState.getLatitude(), 100));
        }

        // Shadow length per unit of height is 1/tan(elevation); for example 30° gives 1.73, shown
        // as "1:1.73", or 173.2m for a 100 m tower. At 0° or below no shadow line is added, and
        // only the tower height is shown when the tower is on.
        if (pos.getAltitude() > 0) {
            double ratio = 1.0 / Math.tan(Math.toRadians(pos.getAltitude()));
            if (!towerHeightEnabled) {
                CharSequence shadowRatio = "1:" + String.format("%.2f", ratio);
                info += "\n" + getString(R.string.MainShadowRatio) + ": " + shadowRatio;
            } else {
                info += "\n" + getString(R.string.MapsSundialHeight)
                        + ": " + towerHeight + (towerHeightImperial ? "ft" : "m");
                info += "\n" + getString(R.string.MapsSunDialShadow)
                        + ": " + String.format("%.1f", ratio * towerHeight) + (towerHeightImperial ? "ft" : "m");
            }
        } else if (towerHeightEnabled) {
            info += "\n" + getString(R.string.MapsSundialHeight)
                    + ": " + towerHeight + (towerHeightImperial ? "ft" : "m");
        }
        infoText.setText(info);

        // refreshMap may call back into updateInfo once, when the camera has moved more than 100
        // km; that second pass finds no distance and draws.
        refreshMap();
    }

    public void refreshMap() {
        if (map == null) return;

        if (!lockPosition) {
            // When unlocked and the camera target lies more than 100000 m from the stored
            // position, the sky state moves to the target and updateInfo recomputes for it;
            // updateInfo's own refreshMap call does the drawing, so this pass returns.
            if (SphericalUtil.computeDistanceBetween(skyState.getLatLng(), map.getCameraPosition().target) > 100000) {
                skyState.setLatitude(map.getCameraPosition().target.latitude);
                skyState.setLongitude(map.getCameraPosition().target.longitude);
                updateInfo();

                return;
            }
        }

        // Pixel size of one drawing unit in MapDrawView, used to turn meters into units.
        MapDrawView.ScreenPoint mapPosition = mapDrawView.getUnitPx();

        SupportMapFragment mapFragment = (SupportMapFragment)
                getSupportFragmentManager().findFragmentById(R.id.map);

        // Meters covered on the map between screen x 0 and the unit's pixel width along the unit's
        // row, giving meters per drawing unit.
        double metersPerUnit = SphericalUtil.computeDistanceBetween(map.getProjection().fromScreenLocation(new Point(0, (int) mapPosition.pixelY)),
                map.getProjection().fromScreenLocation(new Point((int) mapPosition.pixelX, (int) mapPosition.pixelY)));

        if (towerHeightEnabled) {
            int height = towerHeight;
            // The compound assignment truncates back to int: 100 ft becomes 30 m, and a 3 ft tower
            // becomes 0 and is raised to 1 below.
            if (towerHeightImperial) {
                height *= 0.3048f;
            }
            if (height < 1) height = 1;
            // Tower height in drawing units, for example 30 m at 15 meters per unit gives 2.0.
            float objectHeight = height / (float) metersPerUnit;
            mapDrawView.update(map.getCameraPosition().tilt, map.getCameraPosition().bearing, map.getCameraPosition().zoom, skyState.getDate(), skyState.getLatLng(), skyState.getSkyObject(), objectHeight);
        } else {
            // Without a tower the object is drawn at a fixed height of 0.5 units.
            mapDrawView.update(map.getCameraPosition().tilt, map.getCameraPosition().bearing, map.getCameraPosition().zoom, skyState.getDate(), skyState.getLatLng(), skyState.getSkyObject(), 0.5f);
        }
    }


    private HorizontalPosition computeSkyPosition() {
        HorizontalPosition pos = null;
        if (skyState.getSkyObject() == SkyState.SkyObject.Sun) {
            // Solar position for the sky state's date and place at elevation 0, using an estimated
            // delta T for that date.
            AzimuthZenithAngle sunPosition = SPA.calculateSolarPosition(skyState.getDate().toZonedDateTime(),
                    skyState.getLatitude(), skyState.getLongitude(), 0, DeltaT.estimate(skyState.getDate().toZonedDateTime().toLocalDate()));
            // Altitude is 90 minus the zenith angle, so a 60° zenith gives 30°.
            pos = new HorizontalPosition(sunPosition.getAzimuth(), 90 - sunPosition.getZenithAngle());
        } else if (skyState.getSkyObject() == SkyState.SkyObject.Moon) {
            // If the object is neither sun nor moon the method returns null.
            MoonCalc.MoonPosition posMoon = MoonCalc.moonPosition(skyState.getDate(),
                    skyState.getLatitude(), skyState.getLongitude(), 100);
            pos = new HorizontalPosition(posMoon.azimuth, posMoon.altitude);
        }
        return pos;
    }

    /**
     * Sets the button icon and sky object for the sun or moon, ignores any other value, then
     * rebuilds text and overlay.
     */
    void updateSkyObject(SkyState.SkyObject skyObject) {
        if (skyObject == SkyState.SkyObject.Moon) {
            skyObjectButton = (ImageButton) findViewById(R.id.skyObjectChoice);
            skyObjectButton.setImageResource(R.drawable.icon_moon);
            skyState.setSkyObject(skyObject);
        } else if (skyObject == SkyState.SkyObject.Sun) {
            skyObjectButton = (ImageButton) findViewById(R.id.skyObjectChoice);
            skyObjectButton.setImageResource(R.drawable.icon_sun);
            skyState.setSkyObject(skyObject);
        }
        updateInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sensor listening follows resume and pause; no sensor is created when neither kind
        // exists.
        if (orientationSensor != null) {
            orientationSensor.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
    }
}
