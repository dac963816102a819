/*
 * Drives the main screen of the sun and moon locator. It keeps a chosen position, a date-time and
 * a time zone in shared fields, and the GPS button, typed coordinates, map or list picks, the time
 * picker, time zone choices and restored state all set those fields and then call updateUi.
 * updateUi picks one of four layouts by which of position and date are null. When both are set, it
 * computes sun, twilight, golden and blue hour, solstice, equinox and moon data on the UI thread,
 * then starts AsyncTasks for the day elevation graph, the day/night map and the yearly moon phase
 * graph. The position is written to a private file whenever updateUi runs with a position, and it
 * is read back in onCreate when there is no saved instance state. setTimezone needs date to be set
 * already, because it moves that same instant into the new zone and retargets every formatter.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.tallenor.sunlocator.app.CameraActivity.CameraActivity;
import com.tallenor.sunlocator.app.CompassCalibrationActivity.CompassCalibrationActivity;
import com.tallenor.sunlocator.app.DayNightActivity.DayNightActivity;
import com.tallenor.sunlocator.app.DayNightActivity.SunMapRenderer;
import com.tallenor.sunlocator.app.HelpActivity.HelpActivity;
import com.tallenor.sunlocator.app.MapActivity.MapsActivity;
import com.tallenor.sunlocator.app.MoonPhaseRenderer;
import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;

import calendar.seasons.calc.MoonCalc;
import calendar.seasons.SeasonDates;
import calendar.seasons.calc.SunTimes;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives connection callbacks from the location client, location fixes from the fused provider
 * and coordinates typed into CoordinatesDialogFragment; each of these writes into the fields
 * below, which updateUi then renders.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, CoordinatesDialogFragment.CoordinatesListener {


    /**
     * Built in onCreate and connected there and again in onStart; onStop removes location updates
     * and disconnects it while connected, so calls that use it between onStop and the next onStart
     * may find it disconnected.
     */
    GoogleApiClient googleApiClient = null;
    FusedLocationProviderApi fusedLocationApi = null;
    LocationRequest locationRequest = null;
    /**
     * Written both by getLastLocation calls and by onLocationChanged; it only becomes the shown
     * position when getLocationGPS copies it into position.
     */
    Location lastLocation = null;
    /**
     * A null value means no location chosen yet; together with date it selects which updateUi
     * branch runs.
     */
    LatLng position = null;
    /**
     * An empty string means an unnamed position; when non-empty it is shown as the first line of
     * the location text and stored as the first field of the saved entry.
     */
    String locationName = "";
    /**
     * Default used until a GPS fix supplies its own altitude; typed coordinates reset it to this
     * same value. It is only forwarded as an extra to the map, camera and day/night views.
     */
    double altitude = 500.0;
    /**
     * A null value means no time chosen; setTimezone replaces it with a calendar in the new zone
     * so that its zone stays equal to timeZone.
     */
    GregorianCalendar date = null;
    /**
     * Starts as the device default in onCreate, can be overwritten by loadSavedLocation or
     * restored state, and is persisted by its ID both in the file and in the instance bundle.
     */
    TimeZone timeZone;
    TextView locationText = null;
    TextView timeText = null;
    TextView timezoneText = null;
    TextView graphInfo = null;
    TextView moonGraphInfo = null;
    TextView sunInfo = null;
    TextView notSetInfo = null;
    Button setTimeButton = null;
    Button showMapButton = null;
    CardView sunCard = null;
    CardView moonCard = null;
    ImageView dayNightImage;
    XYPlot sunGraph;
    XYPlot moonGraph;
    SunMapRenderer dayNightMap;


    /**
     * When true, onCreate builds a fresh "now" calendar instead of restoring the saved chosenDate;
     * setTime clears it and getCurrentTime sets it again.
     */
    boolean useCurrentTime = true;
    /**
     * The three request codes must stay distinct, because onActivityResult tells the map, list and
     * time zone results apart only by these values.
     */
    int mapRequestCode = 1;
    int storageRequestCode = 21;
    int timezoneRequestCode = 22;

    /**
     * These formatters use the device zone until setTimezone points all four at timeZone; if a new
     * formatter is added here, it must be retargeted there as well, or its times will be shown in
     * the wrong zone.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
    SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd-MMM");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Holds the tapped view while the camera permission dialog is open, so that
     * onRequestPermissionsResult can repeat showCamera with the same sky-object tag.
     */
    View pendingCameraView = null;

    /**
     * Selects the work done by GraphLoadTask (DAY_ELEVATION or YEAR_SUNSET); Moon is only passed
     * to MoonPhaseGraphTask, which ignores the value.
     */
    public enum GraphType {DAY_ELEVATION, YEAR_SUNSET, Moon}

    /**
     * Reads the file written by saveCurrentLocation line by line, as "name;lat;lon;zoneID". Each
     * well-formed line overwrites position, locationName and timeZone, so the last valid line
     * wins. Lines that fail to parse are skipped and leave the fields as they were.
     */
    private void loadSavedLocation() {
        String filename = "SunLocatorCurrentPositionList";
        try {
            FileInputStream inputStream = openFileInput(filename);
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                String parts[] = line.split(";");
                // A line such as "Camp;10.5;-20.25;UTC" splits into four parts; a line with more
                // or fewer parts is ignored without touching any field.
                if (parts.length != 4) continue;
                try {
                    String name = parts[0].trim();
                    // A US number format is used so the decimal point is read the same way on
                    // every device locale, matching the format used when saving.
                    NumberFormat format = DecimalFormat.getInstance(Locale.US);
                    double lat = format.parse(parts[1]).doubleValue();
                    double lon = format.parse(parts[2]).doubleValue();
                    // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a damaged zone
                    // field still yields a usable zone rather than an exception.
                    timeZone = TimeZone.getTimeZone(parts[3]);
                    position = new LatLng(lat, lon);
                    // fall back to a default name
                    if (name.isEmpty()) name = getString(R.string.MainLastUsedLocation);
                    locationName = name;

                } catch (NumberFormatException e) {

                } catch (ParseException e) {

                }
            }
            // The reader is closed only after every line has been consumed.
            reader.close();

        } catch (IOException e) {
            // A missing file on first start is also an IOException, so this leaves position null
            // and the remaining fields at their defaults.
            return;
        }
    }

    /**
     * Asks the package manager for the maps package named in the call; a NameNotFoundException
     * means it is not installed and the method returns false.
     */
    private boolean isMapsInstalled() {
        boolean MapsInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            MapsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            MapsInstalled = false;
        }

        return MapsInstalled;
    }

    /**
     * Needs position and timeZone to be non-null; it is only called from the updateUi branches
     * where position is set. Coordinates are rounded to four decimals, so 10.123456 is written as
     * "10.1235".
     */
    private void saveCurrentLocation() {
        NumberFormat format = DecimalFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(4);
        String entry = (locationName.isEmpty()) ? "" : locationName;
        entry += ";" + format.format(position.latitude) + ";" + format.format(position.longitude) +
                ";" + timeZone.getID() + "\n";
        try {
            // MODE_PRIVATE replaces the earlier file content, so the file holds the single most
            // recent entry that loadSavedLocation reads back.
            FileOutputStream outputStream = openFileOutput("SunLocatorCurrentPositionList", MODE_PRIVATE);
            outputStream.write(entry.getBytes());
            outputStream.close();
        } catch (IOException e) {

        }
    }

    /**
     * Chooses one of four layouts. With neither position nor date set, it shows prompts only. With
     * no position, it shows the time but hides the results. With no date, it shows and saves the
     * location but hides the results. With both set, it fills every sun and moon label and starts
     * the background graph and map tasks. Each early branch returns before any calculation, so the
     * later code may assume that position and date are both non-null.
     */
    final void updateUi()
    {
        if (position == null && date == null) {
            locationText.setText(R.string.TagUnknown);
            setTimeButton.setVisibility(View.GONE);
            timeText.setText(R.string.TagNotSet);
            timezoneText.setText(R.string.TagNotSet);
            notSetInfo.setText(R.string.MainSetLocationDate);
            notSetInfo.setVisibility(View.VISIBLE);
            sunCard.setVisibility(View.GONE);
            moonCard.setVisibility(View.GONE);
            showMapButton.setVisibility(View.GONE);
            return;
        } else if (position == null) {
            locationText.setText(R.string.TagUnknown);
            setTimeButton.setVisibility(View.GONE);
            notSetInfo.setText(R.string.MainSetLocation);
            notSetInfo.setVisibility(View.VISIBLE);
            sunCard.setVisibility(View.GONE);
            moonCard.setVisibility(View.GONE);
            showMapButton.setVisibility(View.GONE);
            // In this branch date is known to be non-null, so the time and zone names can be
            // formatted even though no location is set.
            timeText.setText(dateTimeFormat.format(date.getTime()));
            // The zone is named with its daylight or standard form at the chosen instant, for
            // example a long name followed by the short one in brackets.
            timezoneText.setText(timeZone.getDisplayName(timeZone.inDaylightTime(date.getTime()), TimeZone.LONG) + " (" + timeZone.getDisplayName(timeZone.inDaylightTime(date.getTime()), TimeZone.SHORT) + ")");
            return;
        }
        else if (date == null) {
            timeText.setText(R.string.TagNotSet);
            timezoneText.setText(R.string.TagNotSet);
            // With locationName "Camp" and a position of 10.5, -20.25, this shows "Camp", then
            // "Lat: 10.5000", then "Lon: -20.2500" on three lines; with an empty name the first
            // line is left out.
            locationText.setText((locationName.isEmpty()? "" : locationName + "\n") + "Lat: " + String.format("%.4f", position.latitude) + "\nLon: " + String.format("%.4f", position.longitude));
            setTimeButton.setVisibility(View.VISIBLE);
            // Saving here means any location change is persisted on its next refresh, even before
            // a time is chosen.
            saveCurrentLocation();
            notSetInfo.setVisibility(View.VISIBLE);
            sunCard.setVisibility(View.GONE);
            moonCard.setVisibility(View.GONE);
            showMapButton.setVisibility(View.GONE);
            notSetInfo.setText(R.string.MainSetDateTime);
            return;
        }
        else {
            setTimeButton.setVisibility(View.VISIBLE);
            showMapButton.setVisibility(View.VISIBLE);
            saveCurrentLocation();
            locationText.setText((locationName.isEmpty()? "" : locationName + "\n") + "Lat: " + String.format("%.4f", position.latitude) + "\nLon: " + String.format("%.4f", position.longitude));
            timeText.setText(dateTimeFormat.format(date.getTime()));
            timezoneText.setText(timeZone.getDisplayName(timeZone.inDaylightTime(date.getTime()), TimeZone.LONG) + " (" + timeZone.getDisplayName(timeZone.inDaylightTime(date.getTime()), TimeZone.SHORT) + ")");
            notSetInfo.setVisibility(View.GONE);
            sunCard.setVisibility(View.VISIBLE);
            moonCard.setVisibility(View.VISIBLE);
            // Elevation is derived from this later as 90 minus the zenith angle; ΔT is estimated
            // from the local date of the chosen instant.
            AzimuthZenithAngle sunCoord = SPA.calculateSolarPosition(date.toZonedDateTime(), position.latitude, position.longitude, 0, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            // Per the reads below, index 0 is sunrise, 1 is solar noon and 2 is sunset; a null
            // entry is shown with the "none" tag.
            GregorianCalendar[] sunTimes = SunTimes.computeTimes(date, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            // The -6, -12 and -18 degree sun heights give civil, nautical and astronomical
            // twilight; index 0 is used as the dawn time and index 1 as the dusk time.
            GregorianCalendar[] civilTimes = SunTimes.computeTimes(-6.0, date, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            GregorianCalendar[] nauticTimes = SunTimes.computeTimes(-12.0, date, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            GregorianCalendar[] astroTimes = SunTimes.computeTimes(-18.0, date, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            // The +6 degree height marks the edge of golden hour: index 0 is when the sun rises
            // through it in the morning, and index 1 is when it sinks through it in the evening.
            GregorianCalendar[] goldenTimes = SunTimes.computeTimes(6.0, date, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            String duration = getString(R.string.TagNone);
            String civilDawn = getString(R.string.TagNone);
            String civilDusk = getString(R.string.TagNone);
            String nauticDawn = getString(R.string.TagNone);
            String nauticDusk = getString(R.string.TagNone);
            String astronomicalDawn = getString(R.string.TagNone);
            String astronomicalDusk = getString(R.string.TagNone);

            String blueHourMorning = getString(R.string.TagNone);
            String blueHourEvening = getString(R.string.TagNone);
            String goldenHourMorning = getString(R.string.TagNone);
            String goldenHourEvening = getString(R.string.TagNone);

            // Blue hour runs from civil dawn to sunrise in the morning and from sunset to civil
            // dusk in the evening; each range is shown only when both of its ends exist.
            if (civilTimes[0] != null && sunTimes[0] != null) blueHourMorning = timeFormat.format(civilTimes[0].getTime()) + " - " + timeFormat.format(sunTimes[0].getTime());
            if (civilTimes[1] != null && sunTimes[2] != null) blueHourEvening = timeFormat.format(sunTimes[2].getTime()) + " - " + timeFormat.format(civilTimes[1].getTime());
            // Golden hour runs from sunrise until the sun reaches +6 degrees, and in the evening
            // from +6 degrees down to sunset.
            if (sunTimes[0] != null && goldenTimes[0] != null) goldenHourMorning = timeFormat.format(sunTimes[0].getTime()) + " - " + timeFormat.format(goldenTimes[0].getTime());
            if (sunTimes[2] != null && goldenTimes[1] != null) goldenHourEvening = timeFormat.format(goldenTimes[1].getTime()) + " - " + timeFormat.format(sunTimes[2].getTime());

            String sunrise = getString(R.string.TagNone);
            if (sunTimes[0] != null) {
                // The azimuth is taken from a second solar position computed at the sunrise
                // instant itself, not at the chosen time.
                sunrise = timeFormat.format(sunTimes[0].getTime()) + " [" + "Azi: " + String.format("%.1f", SPA.calculateSolarPosition(sunTimes[0].toZonedDateTime(), position.latitude, position.longitude, 0, DeltaT.estimate(date.toZonedDateTime().toLocalDate())).getAzimuth()) + "\u00B0]";
            }
            String noon = getString(R.string.TagNone);
            if (sunTimes[1] != null) {
                // The elevation at solar noon is 90 minus the zenith angle at that instant; a
                // zenith of 40° is shown as "Ele: 50.0°".
                noon = timeFormat.format(sunTimes[1].getTime()) + " [" + "Ele: " + String.format("%.1f", 90.0 - SPA.calculateSolarPosition(sunTimes[1].toZonedDateTime(), position.latitude, position.longitude, 0, DeltaT.estimate(date.toZonedDateTime().toLocalDate())).getZenithAngle()) + "\u00B0]";
            }

            String sunset = getString(R.string.TagNone);
            if (sunTimes[2] != null) {
                sunset = timeFormat.format(sunTimes[2].getTime()) + " [" + "Azi: " + String.format("%.1f", SPA.calculateSolarPosition(sunTimes[2].toZonedDateTime(), position.latitude, position.longitude, 0, DeltaT.estimate(date.toZonedDateTime().toLocalDate())).getAzimuth()) + "\u00B0]";
            }

            if (civilTimes[0] == null) civilDawn = getString(R.string.TagNone);
            else civilDawn = timeFormat.format(civilTimes[0].getTime());

            if (civilTimes[1] == null) civilDusk = getString(R.string.TagNone);
            else civilDusk = timeFormat.format(civilTimes[1].getTime());

            if (nauticTimes[0] == null) nauticDawn = getString(R.string.TagNone);
            else nauticDawn = timeFormat.format(nauticTimes[0].getTime());

            if (nauticTimes[1] == null) nauticDusk = getString(R.string.TagNone);
            else nauticDusk = timeFormat.format(nauticTimes[1].getTime());

            if (astroTimes[0] == null) astronomicalDawn = getString(R.string.TagNone);
            else astronomicalDawn = timeFormat.format(astroTimes[0].getTime());

            if (astroTimes[1] == null) astronomicalDusk = getString(R.string.TagNone);
            else astronomicalDusk = timeFormat.format(astroTimes[1].getTime());


            // Day length is computed only when both sunrise and sunset exist. For sunrise 06:30
            // and sunset 20:15, dur is 49,500,000 ms, which gives 825 minutes and the text "13h
            // 45min".
            if (sunTimes[0] != null && sunTimes[2] != null) {
                // if sunset lies before sunrise, use the sunset of the following day
                long dur = sunTimes[2].getTimeInMillis() - sunTimes[0].getTimeInMillis();
                // For sunrise 22:00 and sunset 02:00 on the same date, dur is -20 hours; moving
                // sunset one day later gives 4 hours.
                if (dur < 0) {
                    GregorianCalendar dur2 = (GregorianCalendar)sunTimes[2].clone(); // calculate for following day
                    dur2.add(Calendar.DAY_OF_YEAR, 1);
                    dur = dur2.getTimeInMillis() - sunTimes[0].getTimeInMillis();
                }
                // Calculate day length
                int duration_mins = (int) dur / 60000;
                // The whole minutes are split into hours and remaining minutes; the remainder is
                // taken after the hours are computed.
                int duration_hours = duration_mins / 60;
                duration_mins %= 60;
                duration = duration_hours + "h " + duration_mins + "min";
            }

            // Calculate Shadow Ratio
            String shadowRatio = getString(R.string.TagNotVisible);
            // The shadow ratio is cot(elevation), the length of the shadow per unit of object
            // height; it is only shown while the sun is above the horizon.
            double elevation = 90.0 - sunCoord.getZenithAngle();
            if (elevation > 0.0) {
                // At 45° elevation, tan is 1 and the text is "1:1.00"; at 30°, 1/tan gives 1.732
                // and the text is "1:1.73".
                shadowRatio = "1:" + String.format("%.2f", 1.0/Math.tan(Math.toRadians(elevation)));
            }

            // Calculate Solstices and equinox
            GregorianCalendar midWinter = SeasonDates.winterSolstice(date.get(Calendar.YEAR), position.latitude, timeZone);
            // Both solstice dates are computed for the calendar year of date, using the position's
            // latitude and the current timeZone; a null result leaves the "none" tag.
            GregorianCalendar midSummer = SeasonDates.summerSolstice(date.get(Calendar.YEAR), position.latitude, timeZone);
            String winterSolsticeText = getString(R.string.TagNone);
            if (midWinter != null) {
                winterSolsticeText = dateTimeFormat.format(midWinter.getTime()) + "\n";
                // Sun times are computed on the solstice date itself, so the day length shown is
                // that of the solstice day, using the same sunset-after-sunrise handling as above.
                GregorianCalendar[] times = SunTimes.computeTimes(midWinter, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
                if (times[0] != null && times[2] != null) {
                    // if sunset lies before sunrise, use the sunset of the following day
                    long dur = times[2].getTimeInMillis() - times[0].getTimeInMillis();
                    if (dur < 0) {
                        GregorianCalendar dur2 = (GregorianCalendar) times[2].clone(); // calculate for following day
                        dur2.add(Calendar.DAY_OF_YEAR, 1);
                        dur = dur2.getTimeInMillis() - times[0].getTimeInMillis();
                    }
                    int duration_mins = (int) dur / 60000;
                    int duration_hours = duration_mins / 60;
                    duration_mins %= 60;
                    winterSolsticeText += getString(R.string.TagDayDuration) + ": " + duration_hours + "h " + duration_mins + "min";
                }
            }

            String summerSolsticeText = getString(R.string.TagNone);
            if (midSummer != null) {
                summerSolsticeText = dateTimeFormat.format(midSummer.getTime()) + "\n";
                GregorianCalendar[] times = SunTimes.computeTimes(midSummer, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
                if (times[0] != null && times[2] != null) {
                    // if sunset lies before sunrise, use the sunset of the following day
                    long dur = times[2].getTimeInMillis() - times[0].getTimeInMillis();
                    if (dur < 0) {
                        GregorianCalendar dur2 = (GregorianCalendar) times[2].clone(); // calculate for following day
                        dur2.add(Calendar.DAY_OF_YEAR, 1);
                        dur = dur2.getTimeInMillis() - times[0].getTimeInMillis();
                    }
                    int duration_mins = (int) dur / 60000;
                    int duration_hours = duration_mins / 60;
                    duration_mins %= 60;
                    summerSolsticeText += getString(R.string.TagDayDuration) + ": " + duration_hours + "h " + duration_mins + "min";
                }
            }

            // The equinoxes follow the same pattern as the solstices: a date-time line, then the
            // day length on that date when both sunrise and sunset exist.
            GregorianCalendar springDate = SeasonDates.springEquinox(date.get(Calendar.YEAR), position.latitude, timeZone);
            GregorianCalendar autumnDate = SeasonDates.autumnEquinox(date.get(Calendar.YEAR), position.latitude, timeZone);
            String springEquinox = getString(R.string.TagNone);
            if (springDate != null) {
                springEquinox = dateTimeFormat.format(springDate.getTime()) + "\n";
                GregorianCalendar[] times = SunTimes.computeTimes(springDate, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
                if (times[0] != null && times[2] != null) {
                    // if sunset lies before sunrise, use the sunset of the following day
                    long dur = times[2].getTimeInMillis() - times[0].getTimeInMillis();
                    if (dur < 0) {
                        GregorianCalendar dur2 = (GregorianCalendar) times[2].clone(); // calculate for following day
                        dur2.add(Calendar.DAY_OF_YEAR, 1);
                        dur = dur2.getTimeInMillis() - times[0].getTimeInMillis();
                    }
                    int duration_mins = (int) dur / 60000;
                    int duration_hours = duration_mins / 60;
                    duration_mins %= 60;
                    springEquinox += getString(R.string.TagDayDuration) + ": " + duration_hours + "h " + duration_mins + "min";
                }
            }

            String autumnEquinox = getString(R.string.TagNone);
            if (autumnDate != null) {
                autumnEquinox = dateTimeFormat.format(autumnDate.getTime()) + "\n";
                GregorianCalendar[] times = SunTimes.computeTimes(autumnDate, position.latitude, position.longitude, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
                if (times[0] != null && times[2] != null) {
                    // if sunset lies before sunrise, use the sunset of the following day
                    long dur = times[2].getTimeInMillis() - times[0].getTimeInMillis();
                    if (dur < 0) {
                        GregorianCalendar dur2 = (GregorianCalendar) times[2].clone(); // calculate for following day
                        dur2.add(Calendar.DAY_OF_YEAR, 1);
                        dur = dur2.getTimeInMillis() - times[0].getTimeInMillis();
                    }
                    int duration_mins = (int) dur / 60000;
                    int duration_hours = duration_mins / 60;
                    duration_mins %= 60;
                    autumnEquinox += getString(R.string.TagDayDuration) + ": " + duration_hours + "h " + duration_mins + "min";
                }
            }

            // Update UI Labels
            ((TextView)findViewById(R.id.sunrise)).setText(sunrise);
            ((TextView)findViewById(R.id.sunset)).setText(sunset);
            ((TextView)findViewById(R.id.duration)).setText(duration);

            ((TextView)findViewById(R.id.civilDawn)).setText(civilDawn);
            ((TextView)findViewById(R.id.civilDusk)).setText(civilDusk);
            ((TextView)findViewById(R.id.nauticalDawn)).setText(nauticDawn);
            ((TextView)findViewById(R.id.nauticalDusk)).setText(nauticDusk);
            ((TextView)findViewById(R.id.astronomicalDawn)).setText(astronomicalDawn);
            ((TextView)findViewById(R.id.astronomicalDusk)).setText(astronomicalDusk);
            ((TextView)findViewById(R.id.solarNoon)).setText(noon);

            ((TextView)findViewById(R.id.currentSun)).setText(getString(R.string.SunPositionAt) + " " + timeFormat.format(date.getTime()));
            ((TextView)findViewById(R.id.currentAzimuth)).setText(String.format("%.1f", sunCoord.getAzimuth()) + "\u00B0");
            ((TextView)findViewById(R.id.currentElevation)).setText(String.format("%.1f",elevation) + "\u00B0");
            ((TextView)findViewById(R.id.shadowRatio)).setText(shadowRatio);

            ((TextView)findViewById(R.id.bluehourmorning)).setText(blueHourMorning);
            ((TextView)findViewById(R.id.bluehourevening)).setText(blueHourEvening);
            ((TextView)findViewById(R.id.goldenhourmorning)).setText(goldenHourMorning);
            ((TextView)findViewById(R.id.goldenhourevening)).setText(goldenHourEvening);

            ((TextView)findViewById(R.id.winterSolstice)).setText(winterSolsticeText);
            ((TextView)findViewById(R.id.summerSolstice)).setText(summerSolsticeText);
            ((TextView)findViewById(R.id.springEquinox)).setText(springEquinox);
            ((TextView)findViewById(R.id.autumnEquinox)).setText(autumnEquinox);

            // start calculating the elevation graph and the day/night map
            GraphLoadTask task = new GraphLoadTask();
            // The day elevation graph is recomputed on every full refresh, so a time or place
            // change also redraws the sun graph.
            task.execute(GraphType.DAY_ELEVATION);

            DayNightMapTask mapTask = new DayNightMapTask();
            // The map task gets a clone so that later changes to date, from the time picker or
            // setTimezone, cannot change the instant it is rendering.
            mapTask.execute((GregorianCalendar) date.clone());

            findViewById(R.id.cardview_buyPro).setVisibility(View.VISIBLE);

            // load moon data
            MoonCalc.MoonPosition moonPos = MoonCalc.moonPosition(date, this.position.latitude, position.longitude, 100);
            MoonCalc.MoonEvents moonEvents = MoonCalc.moonEvents(date, position.latitude, position.longitude, 100);

            // Calculate Shadow Ratio
            String moonShadow = getString(R.string.TagNotVisible);
            double moonElevation = moonPos.altitude;
            // This uses the same cotangent formula as the sun's shadow ratio, applied to the
            // moon's altitude; below the horizon, the "not visible" tag stays.
            if (moonElevation > 0.0) {
                moonShadow = "1:" + String.format("%.2f", 1.0/Math.tan(Math.toRadians(moonElevation)));
            }

            String moonRise = getString(R.string.TagNone);
            // As with sunrise, the azimuth shown is computed for the moonrise instant; the hasRise
            // and hasSet flags guard days without that event.
            if (moonEvents.hasRise == true) {
                moonRise = timeFormat.format(moonEvents.rise.getTime()) + " [Azi: " + String.format("%.1f", MoonCalc.moonPosition(moonEvents.rise, position.latitude, position.longitude, 100).azimuth) + "\u00B0]";
            }

            String moonSet = getString(R.string.TagNone);
            if (moonEvents.hasSet == true) {
                moonSet = timeFormat.format(moonEvents.set.getTime()) + " [Azi: " + String.format("%.1f", MoonCalc.moonPosition(moonEvents.set, position.latitude, position.longitude, 100).azimuth) + "\u00B0]";
            }


            ((TextView)findViewById(R.id.moonAzi)).setText(String.format("%.1f", moonPos.azimuth) + "\u00B0");
            ((TextView)findViewById(R.id.moonEle)).setText(String.format("%.1f", moonPos.altitude) + "\u00B0");

            ((TextView)findViewById(R.id.currentMoon)).setText(getString(R.string.MoonPosition) + " " + timeFormat.format(date.getTime()));
            ((TextView)findViewById(R.id.moonRise)).setText(moonRise);
            ((TextView)findViewById(R.id.moonSet)).setText(moonSet);
            ((TextView)findViewById(R.id.moonShadow)).setText(moonShadow);

            ((TextView)findViewById(R.id.moonPhase)).setText(
                    String.format("%.0f", Math.abs(moonPos.phase)*100) +
                            "% (" +
                            ((moonPos.phase < 0.0) ? getString(R.string.MoonWaning) : getString(R.string.MoonWaxing)) +
                            ")"
            );

            // Rendering is tried once more after an OutOfMemoryError and a gc request; if it still
            // fails, a message is shown and the previous moon image stays in place.
            Bitmap phaseImage = null;
            try {
                phaseImage = MoonPhaseRenderer.renderMoonPhase(this, moonPos.phase, position.latitude, 100);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                System.gc();
                try {
                    phaseImage = MoonPhaseRenderer.renderMoonPhase(this, moonPos.phase, position.latitude, 100);
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    showMessage("Out of Memory; can't get Moon image");
                }
            }
            if (phaseImage != null) ((ImageView) findViewById(R.id.moonImage)).setImageBitmap(phaseImage);

            // info on timezone (daylight saving or not)
            sunInfo.setText(getString(R.string.TimezoneInfo) + " " + timeZone.getDisplayName(timeZone.inDaylightTime(date.getTime()), TimeZone.SHORT));

            MoonPhaseGraphTask moonGraphTask = new MoonPhaseGraphTask();
            // The moon phase graph is rebuilt for the year of date on every full refresh.
            moonGraphTask.execute(GraphType.Moon);
        }


    }

    /**
     * Edits the time of day on the activity's date. It is shown through the framework fragment
     * manager and reaches the activity by casting getActivity().
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * The picker opens on the device's current time in the default zone, not on the activity's
         * date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use current time as default time in picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        /**
         * When no date exists yet, one is created for "now" in the activity zone. The year, month
         * and day are kept, and only the hour and minute are replaced; the zone is set again
         * before updateUi redraws everything.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // create a date if none is set yet
            if (((MainActivity) getActivity()).date == null) ((MainActivity) getActivity()).date = new GregorianCalendar(((MainActivity) getActivity()).timeZone);

            // change time without changing date
            ((MainActivity) getActivity()).date.set(((MainActivity) getActivity()).date.get(Calendar.YEAR),
                    ((MainActivity) getActivity()).date.get(Calendar.MONTH),
                    ((MainActivity) getActivity()).date.get(Calendar.DAY_OF_MONTH),
                    hourOfDay, minute);
            ((MainActivity) getActivity()).date.setTimeZone(((MainActivity) getActivity()).timeZone);
            ((MainActivity) getActivity()).updateUi();
        }
    }

    /**
     * Ignores a cancelled dialog. It rejects longitudes beyond ±180 and latitudes beyond ±88, so
     * latitude 89.0 only shows an out-of-range message. An accepted pair clears the name and
     * resets altitude to the default.
     */
    @Override
    public void onCoordinatesSelected(boolean success, double latitude, double longitude) {
        if (!success) return;
        if (Math.abs(longitude) > 180.0) {
            showMessage(getString(R.string.CoordsDialogLongOutOfRange));
        } else if (Math.abs(latitude) > 88.0) {
            showMessage(getString(R.string.CoordsDialogLatOutOfRange));
        } else {
            position = new LatLng(latitude, longitude);
            altitude = 500.0;
            locationName = "";
            updateUi();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        System.err.println("Connection failed");

    }

    /**
     * Needs the coordinator layout from activity_main_frame, so it can only be used after
     * setContentView.
     */
    public void showMessage(final String txt) {
        Snackbar.make(findViewById(R.id.myCoordinatorLayout), txt, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Moves the same instant into another zone. For 12:00 UTC, a zone two hours ahead now reads
     * 14:00, while getTimeInMillis is unchanged. Requires date to be non-null. It also retargets
     * all four formatters and hides the lookup spinner before refreshing.
     */
    public void setTimezone(TimeZone timezone) {
        GregorianCalendar newdate = new GregorianCalendar(timezone);
        // ensure Millis are set - just change TimeZone
        newdate.setTimeInMillis(date.getTimeInMillis());
        timeZone = timezone;
        date = newdate;
        dateFormat.setTimeZone(timeZone);
        dayMonthFormat.setTimeZone(timeZone);
        dateTimeFormat.setTimeZone(timeZone);
        timeFormat.setTimeZone(timezone);
        ((ProgressBar)findViewById(R.id.progressBarTimezone)).setVisibility(View.GONE);

        updateUi();
    }

    /**
     * Shows the spinner and a "querying server" text in place of the zone name; setTimezone hides
     * the spinner again.
     */
    public void showTimezoneLoading() {
        ((ProgressBar)findViewById(R.id.progressBarTimezone)).setVisibility(View.VISIBLE);
        timezoneText.setText(R.string.TimezoneQueryingServer);
    }

    /**
     * The upgrade screen is also used by setDate and showGraphYear instead of their own pickers.
     */
    public void openUpgrade() {
        Intent myIntent = new Intent(this, UpgradeActivity.class);
        this.startActivity(myIntent);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        System.err.println("connection suspended");
    }

    /**
     * Subscribes this activity to fused location updates, whose fixes land in onLocationChanged;
     * getLastLocation may return null when the provider has no fix yet. A missing location
     * permission only logs an error.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            }
        }
        catch (SecurityException e) {
            System.err.println("Location: Security exception");
        }
    }

    /**
     * Returns to live time: it builds "now" in the current timeZone, so a zone chosen earlier is
     * kept.
     */
    public void getCurrentTime(View view) {
        useCurrentTime = true;
        date = new GregorianCalendar(timeZone);
        updateUi();
    }

    public void getLocationCoords (View view) {
        FragmentManager fm = getSupportFragmentManager();
        CoordinatesDialogFragment coordsDialog = new CoordinatesDialogFragment();
        coordsDialog.show(fm, "enterCoords");
    }

    /**
     * If fine location permission is missing, this asks for it with request code 1 and returns;
     * onRequestPermissionsResult then calls this method again with a null view, which is never
     * read. With a fix, it replaces position and altitude and clears the name. Without one, it
     * shows a hint and requests updates.
     */
    public void getLocationGPS (View view) {
        String[] permission = new String[1];
        permission[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        int getPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (getPermissionResult != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permission, 1);
            return;
        }
        try {
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                // The altitude passes through a float before being stored in the double field.
                altitude = (float) lastLocation.getAltitude();
                locationName = "";
                updateUi();
            } else {
                showMessage(getString(R.string.GPSNotTurnedOn));
                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);

            }
        }
        catch (SecurityException e) {
            System.err.println("Location: Security exception");
        } catch (IllegalStateException e) {
            System.err.println("Illegal State Exception");
        }
    }


    /**
     * Request code 1 belongs to getLocationGPS and code 2 to showCamera; each flow is resumed only
     * when the first result is a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    getLocationGPS(null);
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    showCamera(pendingCameraView);
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * The current position, when one exists, is sent along so the map picker can open there; the
     * result comes back in onActivityResult under mapRequestCode.
     */
    public void getLocationMap (View view) {
        Intent startMapIntent = new Intent(this, ChooseFromMapActivity.class);
        if (position != null) {
            startMapIntent.putExtra("latitude", position.latitude);
            startMapIntent.putExtra("longitude", position.longitude);
        }
        startActivityForResult(startMapIntent, mapRequestCode);
    }

    /**
     * The stored-position list answers with the same "name", "lat" and "long" extras as the map
     * picker.
     */
    public void getLocationStorage (View view) {
        Intent startListIntent = new Intent(this, PositionListActivity.class);
        startActivityForResult(startListIntent, storageRequestCode);
    }

    /**
     * The map and list results share one format. A latitude or longitude extra left at 1080.0,
     * which no real coordinate can equal, clears the position. A time zone ID is applied only if
     * the platform knows it. Known request codes end with updateUi, and unknown codes return
     * without a refresh.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == mapRequestCode) { // getting location from Map
            if (resultCode != RESULT_OK) {
                showMessage(getString(R.string.LocationNoLocationChosen));
            } else {
                String name = intent.getStringExtra("name");
                double lat = intent.getDoubleExtra("lat", 1080.0);
                double lon = intent.getDoubleExtra("long", 1080.0);
                if (lat != 1080.0 && lon != 1080.0) {
                    position = new LatLng(lat, lon);
                    locationName = name;
                    showMessage(getString(R.string.MainTitleLocation) + ": " + name);
                } else {
                    showMessage(getString(R.string.LocationNoLocationChosen));
                    position = null;
                    locationName = "";
                }
            }
        } else if (requestCode == storageRequestCode) { // Getting location from list
            if (resultCode != RESULT_OK) {
                showMessage(getString(R.string.LocationNoLocationChosen));
            } else {
                String name = intent.getStringExtra("name");
                double lat = intent.getDoubleExtra("lat", 1080.0);
                double lon = intent.getDoubleExtra("long", 1080.0);
                if (lat != 1080.0 && lon != 1080.0) {
                    position = new LatLng(lat, lon);
                    locationName = name;
                    showMessage(getString(R.string.MainTitleLocation) + ": " + name);
                } else {
                    showMessage(getString(R.string.LocationNoLocationChosen));
                    position = null;
                    locationName = "";
                }
            }
        } else if (requestCode == timezoneRequestCode) { // getting timezone from list
            String timezoneID;
            if (resultCode == RESULT_OK && (timezoneID = intent.getStringExtra("timezone-name")) != null) {
                // The ID is checked against the platform list because TimeZone.getTimeZone would
                // quietly turn an unknown ID into GMT.
                List<String> timezoneIDs = Arrays.asList(TimeZone.getAvailableIDs());
                if (timezoneIDs.contains(timezoneID)) {
                    TimeZone timezone = TimeZone.getTimeZone(timezoneID);
                    setTimezone(timezone);
                    showMessage(getString(R.string.MainTitleTimezone) + ": " + timezone.getDisplayName());
                }


            } else { // no timezoneID set
                showMessage(getString(R.string.TimezoneNotimezonechosen));
            }
        } else {
            return;
        }
        updateUi();
    }




    /**
     * The order of steps matters here. The views are bound before updateUi, the device zone is set
     * before loadSavedLocation may replace it, and date is built before setTimezone reads its
     * millis. Restored instance state takes priority over the saved file.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_frame);

        // get references to content views
        locationText = (TextView) findViewById(R.id.textLocation);
        timeText = (TextView) findViewById(R.id.textTime);
        timezoneText = (TextView) findViewById(R.id.textTimezone);
        graphInfo = (TextView) findViewById(R.id.graphInfo);
        moonGraphInfo = (TextView) findViewById(R.id.moongraphInfo);
        sunInfo = (TextView) findViewById(R.id.sunInfo);
        sunCard = (CardView) findViewById(R.id.output_card_sun);
        moonCard = (CardView) findViewById(R.id.output_card_moon);
        notSetInfo = (TextView) findViewById(R.id.notsetInfo);
        setTimeButton = (Button) findViewById(R.id.button11);
        showMapButton = (Button) findViewById(R.id.button17);
        dayNightImage = (ImageView) findViewById(R.id.daynightimage);

        // The renderer is created with one retry after an OutOfMemoryError; if it still fails,
        // dayNightMap stays null and DayNightMapTask skips rendering.
        try {
            dayNightMap = new SunMapRenderer(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                dayNightMap = new SunMapRenderer(getApplicationContext());
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                showMessage("Out of Memory: Can't show Day/Night Map");
            }
        }

        // set up gps stuff
        locationRequest = LocationRequest.create();
        // Fixes are requested every second at balanced accuracy; they are only stored by
        // onLocationChanged and do not update the screen by themselves.
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        locationRequest.setInterval(1000L);
        locationRequest.setFastestInterval(1000L);
        fusedLocationApi = LocationServices.FusedLocationApi;
        timeZone = TimeZone.getDefault(); // TimeZone was not yet set - set default
        // create API client
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
        googleApiClientBuilder.addApi(LocationServices.API);
        googleApiClientBuilder.addConnectionCallbacks(this);
        googleApiClientBuilder.addOnConnectionFailedListener(this);
        googleApiClient = googleApiClientBuilder.build();
        // initiate
        if (googleApiClient != null) googleApiClient.connect();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);


        // restore state, if possible
        String id = null;
        if (savedInstanceState != null) {
            useCurrentTime = savedInstanceState.getBoolean("useCurrentTime", true);
            locationName = savedInstanceState.getString("savedName");

            double lon = savedInstanceState.getDouble("longitude", 1080.0);
            double lat = savedInstanceState.getDouble("latitude", 1080.0);
            // Both coordinates default to 1080.0 when absent, so position is restored only when
            // the bundle held both values.
            if (lon < 1080.0 && lat < 1080.0) {
                position = new LatLng(lat, lon);
            }
            id = savedInstanceState.getString("useTimezone");
        }

        else { // no saved instance info; try to read from storage
            // On a fresh start, the file may supply position, name and time zone; if it does not,
            // position stays null.
            loadSavedLocation();
        }

        // Even after a restore, live time is rebuilt as "now" instead of reusing the saved
        // instant.
        if (useCurrentTime) { // either new or from instance
            date = new GregorianCalendar(timeZone);
        } else if (savedInstanceState != null) {
            long chosenDateMillis = savedInstanceState.getLong("chosenDate", -1);
            // A missing key yields -1, which fails this check and leaves date null, the state
            // updateUi shows as "not set".
            if (chosenDateMillis > 0) { // millis were available
                date = new GregorianCalendar(timeZone);
                date.setTimeInMillis(chosenDateMillis);
            }
        }

        // A restored zone ID takes priority; otherwise setTimezone is still called with the
        // current zone, so the formatters get retargeted at start.
        if (id != null) {
            setTimezone(TimeZone.getTimeZone(id));
        } else if (timeZone != null) {
            setTimezone(timeZone);
        }

        // update remaining UI stuff
        updateUi();

        // create sun graph
        sunGraph = (XYPlot) findViewById(R.id.sunGraph);

        // create moon graph
        moonGraph = (XYPlot) findViewById(R.id.moonGraph);



        // Check if rating should be requested
        AppRateHelper.checkRatePrompt(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appbar, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the renderer when it was created; it can be null if construction ran out of
        // memory.
        if (dayNightMap != null) dayNightMap.release();
    }

    /**
     * Only stores the fix; the screen changes when the GPS button next reads a location.
     */
    @Override
    public void onLocationChanged(Location location ) {
        lastLocation = location;
    }

    /**
     * The rate entry opens the store listing for this package through a market URI and falls back
     * to the web page when no app handles that URI. The upgrade entry does the same for the pro
     * package through upgradeApp.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_calibrate:
                Intent myIntent = new Intent(this, CompassCalibrationActivity.class);
                this.startActivity(myIntent);
                return true;
            case R.id.action_help:
                myIntent = new Intent(this, HelpActivity.class);
                this.startActivity(myIntent);
                return true;

            case R.id.action_problem:
                AlertDialog.Builder problemAlertBuilder = new AlertDialog.Builder(this);
                problemAlertBuilder.setMessage(R.string.ActionProblemMessage);
                problemAlertBuilder.setPositiveButton(R.string.ActionProblemShowHelp, new HelpDialogClickListener(this));
                problemAlertBuilder.setNegativeButton(R.string.ActionProblemWriteEmail, new SendEmailClickListener(this));
                AlertDialog problemDialog = problemAlertBuilder.create();
                problemDialog.show();
                return true;

            case R.id.upgrade:
                upgradeApp(null);
                return true;

            case R.id.rate:
                String appname = getPackageName(); // get current package name
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appname)));
                }
                return true;

            case R.id.facebook:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app-page")));
                // After opening the external page, the item is also passed to the superclass,
                // whose return value is returned.
                return super.onOptionsItemSelected(item);

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // updateUi runs on every resume, so results, graphs and the map are recomputed after
        // returning from another screen.
        updateUi();
    }


    // Save activity's state
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the reads in onCreate. chosenDate is stored only when a date
        // exists, and the coordinates only when a position exists.
        savedInstanceState.putBoolean("useCurrentTime", useCurrentTime);
        if (date != null) {
            savedInstanceState.putLong("chosenDate", date.getTimeInMillis());
        }

        if (position != null) {
            savedInstanceState.putDouble("longitude", position.longitude);
            savedInstanceState.putDouble("latitude", position.latitude);
        }
        savedInstanceState.putString("savedName", locationName);
        savedInstanceState.putString("useTimezone", timeZone.getID());



        // call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The connection is requested before the superclass start; onConnected then subscribes to
        // location updates.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are removed before disconnecting, and only while connected, because both calls
        // require a connected client.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            googleApiClient.disconnect();
        }
    }

    /**
     * Asks for a name and confirms saving the current position; the save itself is done by
     * SaveLocationClickListener with the EditText.
     */
    public static class SaveLocationFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // No dialog is built without a position: the fragment then shows none and goes.
            if (((MainActivity) getActivity()).position == null) {
                setShowsDialog(false);
                dismiss();
                return null;
            }

            EditText nameEdit = new EditText(getActivity());
            // An existing name pre-fills the field; otherwise the hint suggests a new position.
            if (!((MainActivity) getActivity()).locationName.isEmpty()) {
                nameEdit.setText(((MainActivity) getActivity()).locationName);
            }
            nameEdit.setHint(R.string.LocationSavingNewPosition);
            AlertDialog.Builder locationAlertBuilder = new AlertDialog.Builder(getActivity());
            locationAlertBuilder.setTitle(R.string.LocationSavingSaveLocatoin)
                    .setMessage("Lat: " + String.format("%.4f", ((MainActivity) getActivity()).position.latitude) + "\nLong: " + String.format("%.4f", ((MainActivity) getActivity()).position.longitude))
                    .setView(nameEdit)
                    .setPositiveButton(getString(R.string.TagYes), new SaveLocationClickListener(this, nameEdit))
                    .setNegativeButton(getString(R.string.TagCancel), new NoOpDialogClickListener(this));

            return locationAlertBuilder.create();
        }

    }


    // method to handle save button from Content View
    public void saveLocation(View view) {
        // show fragment to type name in and save location if "Yes" is clicked.

        MainActivity.SaveLocationFragment nameFragment = new MainActivity.SaveLocationFragment();
        // Uses the framework fragment manager, as the fragment extends the framework
        // DialogFragment.
        nameFragment.show(getFragmentManager(), "locationSave");
    }

    public void setDate(View view) {
        openUpgrade();
    }

    /**
     * Clearing useCurrentTime first means the picked time, not "now", is what onCreate restores
     * after a configuration change.
     */
    public void setTime(View view) {
        // use the TimePickerFragment (embedded class) to use TimePickerDialog
        useCurrentTime = false; // chosen time instead of current one
        DialogFragment timePicker = new MainActivity.TimePickerFragment();
        timePicker.show(getFragmentManager(), "timePicker");
    }

    public void setTimezoneDefault(View view) {
        // The device zone is applied to the same instant, then its display name is shown.
        setTimezone(TimeZone.getDefault());
        showMessage(getString(R.string.MainTitleTimezone) + ": " + timeZone.getDisplayName());
    }

    public void setTimezoneList(View view) {
        // start list intent
        Intent startListIntent = new Intent(this, TimezoneListActivity.class);
        // The chosen ID comes back as the "timezone-name" extra under timezoneRequestCode.
        startActivityForResult(startListIntent, timezoneRequestCode);
    }

    public void setTimezoneLocation(View view) {
        // Looking up a zone needs both a place and an instant, so without them this does nothing.
        if (position == null || date == null) return;
        TimezoneLookup query = TimezoneLookup.getInstance(position.latitude, position.longitude, date.getTimeInMillis(), this);
        query.start();
    }

    public void showGraphDay(View view) {
        // The status text is cleared before the guard, so it is also emptied when no graph can be
        // drawn.
        graphInfo.setText("");
        if (position == null || date == null) return;
        // clicked button in order to show the sun elevation graph in the course of the day
        GraphLoadTask task = new GraphLoadTask();
        task.execute(GraphType.DAY_ELEVATION);
    }

    public void showGraphYear(View view) {
        // clicked button in order to show the sun elongation graph in the course of the year
        graphInfo.setText("");
        // With position and date set, this opens the upgrade screen; without them, it only clears
        // the status text.
        if (position != null && date != null) {
            openUpgrade();
        }
    }

    /**
     * Each guard shows a message and returns when position or date is missing. A missing maps app
     * only triggers a warning, and the launch is still attempted. A failure while building or
     * starting the intent, such as a view without a tag, shows the "can't open" message.
     */
    public void showMap(View view) {
        // intent to move to MapsActiviy if position and date are set
        String message;
        if (position == null) {
            message = getString(R.string.LocationNoLocationChosen);
            showMessage(message);
            return;
        } else if (date == null) {
            message = getString(R.string.DateNotSet);
            showMessage(message);
            return;
        }

        if (!isMapsInstalled()) {
            showMessage(getString(R.string.MapViewCantOpen));
        }

        try {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("date", date);
            intent.putExtra("latitude", position.latitude);
            intent.putExtra("longitude", position.longitude);
            intent.putExtra("altitude", altitude);
            // The tapped view's tag names the sky object that the map should show.
            intent.putExtra("skyObject", view.getTag().toString());
            this.startActivity(intent);
        } catch (Exception e) {
            // Can't display map
            showMessage(getString(R.string.MapViewCantOpen));
        }
    }

    /**
     * After the position and date checks, a missing camera permission stores the view and asks
     * with request code 2; when it is granted, onRequestPermissionsResult repeats this call with
     * the stored view.
     */
    public void showCamera(View view) {
        // check first if all data is available (pos, time)
        String message;
        if (position == null) {
            message = getString(R.string.LocationNoLocationChosen);
            showMessage(message);
            return;
        } else if (date == null) {
            message = getString(R.string.DateNotSet);
            showMessage(message);
            return;
        }

        // check for permission
        String[] permission = { Manifest.permission.CAMERA };
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingCameraView = view;
            ActivityCompat.requestPermissions(this, permission, 2);
            return;
        }

        try {
            // A view without a tag throws here, which the catch below turns into the "can't open
            // camera" message.
            String id = view.getTag().toString();
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("date", date);
            intent.putExtra("latitude", position.latitude);
            intent.putExtra("longitude", position.longitude);
            intent.putExtra("altitude", altitude);
            intent.putExtra("skyObject", id);
            this.startActivity(intent);
        } catch (Exception e) {
            // Can't open camera view
            showMessage(getString(R.string.CameraViewCantOpen));
        }
    }

    /**
     * This reads position and date without the null checks used by showMap and showCamera, so it
     * expects both to be set before the view is tapped.
     */
    public void showDayNightActivity(View view) {
        Intent intent = new Intent(this, DayNightActivity.class);
        intent.putExtra("date", date);
        intent.putExtra("latitude", position.latitude);
        intent.putExtra("longitude", position.longitude);
        intent.putExtra("altitude", altitude);
        intent.putExtra("skyObject", "Sun");

        // Starting the activity is tried once more after an OutOfMemoryError and a gc request;
        // other exceptions are only logged.
        try {
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            try {
                this.startActivity(intent);
            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();
                showMessage("Out of Memory; can't open Day/Night view");
            }
        }
    }

    /**
     * Opens the listing of the pro package through a market URI, and falls back to the web page
     * when no app handles that URI.
     */
    public void upgradeApp(View view) {
        String appname = "com.tallenor.sunlocator.pro"; // package name of the pro version
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appname)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appname)));
        }
    }


    /**
     * Builds the sun graph series on a background thread from the activity's date and position as
     * they are when it runs, and applies them to sunGraph in onPostExecute. The fields below carry
     * the results from doInBackground to onPostExecute.
     */
    class GraphLoadTask extends AsyncTask<GraphType, Integer, Integer> {

        GraphType graphType;
        Number domainStart;
        Number domainEnd;
        SimpleXYSeries sunriseSeries;
        SimpleXYSeries sunsetSeries;
        final MainActivity activity = MainActivity.this;

        private GraphLoadTask() {}

        @Override
        protected void onPreExecute() {
            graphInfo.setText(R.string.GraphCalculating);

        }

        @Override
        protected Integer doInBackground(GraphType... items) {
            // Only the first argument is read.
            graphType = items[0]; // there should only be one item
            if (graphType == GraphType.DAY_ELEVATION) {
                // calculate elevation for the whole day
                GregorianCalendar time = (GregorianCalendar) date.clone();
                // The hour and minute are zeroed, so the samples start at the beginning of the
                // local day of date.
                time.set(Calendar.HOUR_OF_DAY, 0); // starting at midnight
                time.set(Calendar.MINUTE, 0);
                // The number of samples is minutes per day divided by 5: 1440 / 5 = 288.
                int loops = 1440 / 5; // 288 loops for every 5 min
                Number[] elevation = new Number[loops];
                Number[] time_of_day = new Number[loops];
                domainStart = time.getTime().getTime();
                // j runs 0, 5, …, 1435, which is 288 steps, so j / 5 fills indexes 0 to 287
                // exactly.
                for (int j = 0; j < 1439; j += 5) {
                    AzimuthZenithAngle sunCoord = SPA.calculateSolarPosition(time.toZonedDateTime(), position.latitude, position.longitude, 0, DeltaT.estimate(time.toZonedDateTime().toLocalDate()));
                    float ele = (float) (90.0 - sunCoord.getZenithAngle());
                    elevation[j / 5] = ele; // elevation value
                    time_of_day[j / 5] = time.getTime().getTime(); // time in millis
                    time.add(Calendar.MINUTE, 5);
                }
                // After 288 steps of 5 minutes, time lies 1440 minutes past the start, so the
                // domain spans one full day.
                domainEnd = time.getTime().getTime();
                sunriseSeries = new SimpleXYSeries(Arrays.asList(time_of_day),
                        Arrays.asList(elevation), getString(R.string.TagElevation));
            } else if (graphType == GraphType.YEAR_SUNSET) {
                // Starts on the first day of the year of date, at the same time of day, and takes
                // one sample per day for 365 days.
                GregorianCalendar time = (GregorianCalendar) date.clone();
                time.set(Calendar.DAY_OF_YEAR, 1); // starting at the beginning of the year
                int loops = 365; // 365 loops for every day
                Number[] sunset = new Number[loops];
                Number[] sunrise = new Number[loops];
                Number[] day_of_year = new Number[loops];
                domainStart = time.getTime().getTime();
                for (int j = 0; j < 365; j++) {
                    GregorianCalendar[] times = SunTimes.computeTimes(time, position.latitude, position.longitude, DeltaT.estimate(time.toZonedDateTime().toLocalDate()));
                    // Times are converted to decimal hours, so 06:45 becomes 6.75. With no
                    // sunrise, -1 is used and with no sunset, 25, which places those days outside
                    // the fixed 0–24 range.
                    float srt = (times[0] == null) ? -1.0f : times[0].get(Calendar.HOUR_OF_DAY) + ((float) times[0].get(Calendar.MINUTE) / 60f);
                    float sst = (times[2] == null) ? 25.0f : times[2].get(Calendar.HOUR_OF_DAY) + ((float) times[2].get(Calendar.MINUTE) / 60f);
                    sunrise[j] = srt; // sunrise time in floating hours
                    sunset[j] = sst; // sunset time in floating hours
                    day_of_year[j] = time.getTime().getTime(); // day as time in millis
                    time.add(Calendar.DATE, 1);
                }
                domainEnd = time.getTime().getTime();
                sunriseSeries = new SimpleXYSeries(Arrays.asList(day_of_year),
                        Arrays.asList(sunrise), getString(R.string.GraphSunriseTitle));
                sunsetSeries = new SimpleXYSeries(Arrays.asList(day_of_year),
                        Arrays.asList(sunset), getString(R.string.GraphSunsetTitle));

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            return;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // Runs on the UI thread after doInBackground, so the series and bounds set there can
            // be handed to the plot here.
            graphInfo.setText("");

            sunGraph.setDomainBoundaries(domainStart, domainEnd, BoundaryMode.FIXED);
            // set look and feel
            sunGraph.getLegend().setDrawIconBackgroundEnabled(false);
            sunGraph.removeMarkers();
            sunGraph.getTitle().setVisible(false);
            sunGraph.getTitle().pack();

            if (graphType == GraphType.DAY_ELEVATION) {

                LineAndPointFormatter elevationFormat = new LineAndPointFormatter(Color.rgb(233, 131, 36),
                        null,
                        null,
                        null);

                // remove previous data
                sunGraph.clear();
                // add data to UI
                sunGraph.addSeries(sunriseSeries, elevationFormat);

                sunGraph.setUserRangeOrigin(0);
                // Elevation can only lie between -90° and 90°, so the range is fixed to that and
                // the origin line marks the horizon at 0.
                sunGraph.setRangeBoundaries(-90, 90, BoundaryMode.FIXED);

                sunGraph.getDomainTitle().setText(getString(R.string.TagTimeOfDay));
                sunGraph.getRangeTitle().setText(getString(R.string.TagElevation));
                sunGraph.getGraph().getRangeOriginLinePaint().setColor(Color.BLACK);
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new ElevationTimeFormat(this));
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("##\u00B0"));
                sunGraph.setOnTouchListener(new ElevationTouchListener(this));

                sunGraph.redraw();
            } else if (graphType == GraphType.YEAR_SUNSET) {
                LineAndPointFormatter sunriseFormat = new LineAndPointFormatter(Color.rgb(233, 131, 36),
                        null,
                        null,
                        null);


                LineAndPointFormatter sunsetFormat = new LineAndPointFormatter(Color.rgb(25, 70, 130),
                        null,
                        null,
                        null);

                // remove previous data
                sunGraph.clear();
                // add data to UI
                sunGraph.addSeries(sunsetSeries, sunsetFormat);
                // The sunset series is added before the sunrise series.
                sunGraph.addSeries(sunriseSeries, sunriseFormat);

                sunGraph.setUserRangeOrigin(0);
                // The range covers one day in hours, matching the decimal hour values computed in
                // doInBackground.
                sunGraph.setRangeBoundaries(0, 24, BoundaryMode.FIXED);

                sunGraph.getDomainTitle().setText(getString(R.string.TagDayOfYear));
                sunGraph.getRangeTitle().setText(getString(R.string.TagTimeOfDay));
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new ChartTimeFormat(this));
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new HoursMinutesFormat(this));
                sunGraph.setOnTouchListener(new ConsumeTouchListener(this));

                sunGraph.redraw();
            }


        }
    }

    /**
     * Computes the moon's illuminated fraction for each day of the year of date on a background
     * thread, then plots it on moonGraph.
     */
    class MoonPhaseGraphTask extends AsyncTask<GraphType, Integer, Integer> {

        GraphType graphType;
        Number domainStart;
        Number domainEnd;
        SimpleXYSeries moonPhaseSeries;
        final MainActivity activity = MainActivity.this;

        private MoonPhaseGraphTask() {}

        @Override
        protected void onPreExecute() {
            moonGraphInfo.setText(R.string.GraphCalculating);

        }

        @Override
        protected Integer doInBackground(GraphType... items) {
            graphType = items[0]; // there should only be one item

            // calculate the moon phase for every day of the year
            GregorianCalendar time = (GregorianCalendar) date.clone();
            time.set(Calendar.DAY_OF_YEAR, 1); // starting at the beginning of the year
            int loops = 365; // one loop for every day
            Number[] phase = new Number[loops];
            Number[] day_of_year = new Number[loops];
            domainStart = time.getTime().getTime();
            for (int j = 0; j < 365; j += 1) {
                MoonCalc.MoonPosition moonPos = MoonCalc.moonPosition(time, position.latitude, position.longitude, 100);
                // The sign of phase, which marks waxing or waning, is dropped, so the curve shows
                // illumination from 0 to 100 percent.
                phase[j] = Math.abs(moonPos.phase) * 100.0; // moon phase in %
                day_of_year[j] = time.getTime().getTime(); // time of day in 'long'
                time.add(Calendar.DATE, 1);
            }
            domainEnd = time.getTime().getTime();
            moonPhaseSeries = new SimpleXYSeries(Arrays.asList(day_of_year),
                    Arrays.asList(phase), getString(R.string.TagMoonPhase));
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            return;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            moonGraphInfo.setText("");

            moonGraph.setDomainBoundaries(domainStart, domainEnd, BoundaryMode.FIXED);
            // set look and feel
            moonGraph.getLegend().setDrawIconBackgroundEnabled(false);
            moonGraph.removeMarkers();
            moonGraph.getTitle().setVisible(false);
            moonGraph.getTitle().pack();


                LineAndPointFormatter moonPhaseFormat = new LineAndPointFormatter(Color.rgb( 0, 191, 255),
                        null,
                        null,
                        null);

                // remove previous data
                moonGraph.clear();
                // add data to UI
                moonGraph.addSeries(moonPhaseSeries, moonPhaseFormat);

                moonGraph.setUserRangeOrigin(0);
                // The range is fixed to 0–100 to match the percentage values.
                moonGraph.setRangeBoundaries(0, 100, BoundaryMode.FIXED);

                moonGraph.getDomainTitle().setText(getString(R.string.TagDayOfYear));
                moonGraph.getRangeTitle().setText(getString(R.string.TagMoonPhase));
                moonGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new NumberFormatAdapter(this));
                moonGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new PercentFormat(this));
                moonGraph.setOnTouchListener(new PhaseTouchListener(this));

                moonGraph.redraw();


        }
    }

    /**
     * Renders the day/night map for a cloned instant in the background and shows it only if a
     * bitmap was produced; a null renderer or a failed render leaves the previous image.
     */
    private class DayNightMapTask extends AsyncTask<GregorianCalendar, Integer, Integer> {

        Bitmap bitmap = null;
        @Override
        protected Integer doInBackground(GregorianCalendar... dates) {
            GregorianCalendar mydate = dates[0];
            try {
                if (dayNightMap != null) {
                    bitmap = dayNightMap.render(mydate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // One retry is made after a gc request; if it fails again, the message is posted
                // to the UI thread, because doInBackground does not run there.
                System.gc();
                try {
                    if (dayNightMap != null) {
                        bitmap = dayNightMap.render(mydate);
                    }
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    runOnUiThread(() -> showMessage("Out of Memory: Can't show Day/Night Map"));
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            return;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            return;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            // A null bitmap, from a missing renderer or a failed render, keeps the image currently
            // shown.
            if (bitmap != null) {
                dayNightImage.setImageBitmap(bitmap);
            }
        }
    }

}
