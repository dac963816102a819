/*
 * Shows sun data for the query held in an activity-scoped SunViewModel. Each valid query from the
 * observed LiveData drives showSunData, which fills the text views and starts two AsyncTasks:
 * SunGraphTask plots one of three graphs, and DayNightMapTask renders the day/night earth image.
 * The graphType field carries the user's graph choice across queries, and
 * SunGraphTask.onPreExecute reads it to mark the matching button. dayNightMap is built in
 * onCreateView, rendered by DayNightMapTask and released in onDestroyView. onCreateView must run
 * first, because every later step uses the views and the view model it sets up.
 */
package sun.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.androidplot.Region;
import com.androidplot.ui.SeriesBundle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesRegistry;
import com.androidplot.xy.YValueMarker;
import com.tallenor.sunlocator.app.MainActivity2.MainActivity2;
import com.tallenor.sunlocator.app.PremiumManager;
import com.tallenor.sunlocator.app.SunQuery;
import com.tallenor.sunlocator.app.SunQuery.MapTarget;
import com.tallenor.sunlocator.app.SunViewModel;
import com.tallenor.sunlocator.lite.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import daynight.DayNightMap;

import astro.DeltaT;
import astro.SolarCalculator;
import astro.SunEvents;
import astro.SunPosition;
import astro.TwilightCalendars;

/**
 * The click handlers cast getActivity() to MainActivity2, so this fragment can only be hosted by
 * that activity.
 */
public class SunFragment extends Fragment {

    /**
     * Set in onCreateView; showSunData finds each result TextView through it on every call.
     */
    private View rootView = null;

    /**
     * Taken from the activity's ViewModelProvider, so it is shared with anything else that uses
     * the same activity scope.
     */
    private SunViewModel viewModel;
    /**
     * Stays null when both construction attempts in onCreateView fail; every user checks for null
     * first.
     */
    DayNightMap dayNightMap;
    ImageView dayNightImage;
    XYPlot sunGraph;
    TextView sunInfo;
    TextView graphInfo;
    Button elevationButton;
    Button sunsetButton;
    Button durationButton;
    /**
     * Starts as the daily elevation graph. showSunData redraws with this value, so a new query
     * keeps the graph the user last picked.
     */
    GraphType graphType = GraphType.DAY_ELEVATION;

    /**
     * Returning true consumes every touch, so the button's own press handling never runs. The
     * click reaches the listener only through performClick, once the finger lifts, and the pressed
     * look is set explicitly in SunGraphTask.onPreExecute instead.
     */
    private boolean onElevationButtonTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) elevationButton.performClick();
        return true;
    }

    /**
     * Works like onElevationButtonTouch, for the yearly sunrise/sunset button, whose click may be
     * refused by the premium check in onSunsetClick.
     */
    private boolean onSunsetButtonTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) sunsetButton.performClick();
        return true;
    }

    /**
     * Works like onElevationButtonTouch, for the day duration button.
     */
    private boolean onDurationButtonTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) durationButton.performClick();
        return true;
    }

    /**
     * Asks the host activity to show the day/night map full screen.
     */
    private void onMapImageClick(View view) {
        ((MainActivity2) getActivity()).openFullscreenMap();
    }

    /**
     * Starts the host's camera view aimed at the sun.
     */
    private void onCameraButtonClick(View view) {
        ((MainActivity2) getActivity()).startCamera(MapTarget.Sun);
    }

    /**
     * Starts the host's map view for the sun.
     */
    private void onMapButtonClick(View view) {
        ((MainActivity2) getActivity()).startMap(MapTarget.Sun);
    }

    /**
     * Builds every display string for one query and writes them all at once, then restarts both
     * background tasks. An invalid query returns at once, so the previous text, graph and map stay
     * on screen.
     */
    private void showSunData(SunQuery sunQuery) {
        if (!sunQuery.isValid()) {
            return;
        }

        // Sun position at the query's exact instant; the azimuth, elevation and shadow ratio below
        // come from it.
        SunPosition sp = SolarCalculator.calculatePosition(sunQuery.getCalendar(),
                sunQuery.getLatitude(), sunQuery.getLongitude(),
                DeltaT.estimate(sunQuery.getCalendar()));

        // Index 0 is sunrise, 1 is solar noon and 2 is sunset, as read below. Any entry may be
        // null when the event does not occur that day, and each string then falls back to the None
        // tag.
        GregorianCalendar[] riseTransitSet = SunEvents.getRiseNoonSet(sunQuery.getCalendar(), sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
        // Index 0 is the morning crossing (dawn) and 1 the evening crossing (dusk) of the given
        // sun elevation. -6, -12 and -18 degrees are the usual civil, nautical and astronomical
        // twilight limits.
        GregorianCalendar[] civilTwilight = SunEvents.getTwilightEvents(-6.0, sunQuery.getCalendar(), sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
        GregorianCalendar[] nauticalTwilight = SunEvents.getTwilightEvents(-12.0, sunQuery.getCalendar(), sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
        GregorianCalendar[] astronomicalTwilight = SunEvents.getTwilightEvents(-18.0, sunQuery.getCalendar(), sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
        // Uses +6 degrees: index 0 is when the sun climbs through 6° in the morning, index 1 when
        // it sinks through it in the evening.
        GregorianCalendar[] goldenHour = SunEvents.getTwilightEvents(6.0, sunQuery.getCalendar(), sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));

        // Each band keeps the None tag unless both of its end events exist.
        String bluehourmorning = getString(R.string.TagNone);
        String goldenhourmorning = getString(R.string.TagNone);
        String bluehourevening = getString(R.string.TagNone);
        String goldenhourevening = getString(R.string.TagNone);

        // Morning blue hour runs from civil dawn up to sunrise.
        if (civilTwilight[0] != null && riseTransitSet[0] != null) {
            bluehourmorning = SunQuery.timeFormat.format(civilTwilight[0].getTime()) + " - " + SunQuery.timeFormat.format(riseTransitSet[0].getTime());
        }
        // Evening blue hour runs from sunset to civil dusk.
        if (civilTwilight[1] != null && riseTransitSet[2] != null) {
            bluehourevening = SunQuery.timeFormat.format(riseTransitSet[2].getTime()) + " - " + SunQuery.timeFormat.format(civilTwilight[1].getTime());
        }
        // Morning golden hour runs from sunrise until the sun reaches 6°.
        if (riseTransitSet[0] != null && goldenHour[0] != null) {
            goldenhourmorning = SunQuery.timeFormat.format(riseTransitSet[0].getTime()) + " - " + SunQuery.timeFormat.format(goldenHour[0].getTime());
        }
        // Evening golden hour runs from when the sun drops below 6° until sunset.
        if (riseTransitSet[2] != null && goldenHour[1] != null) {
            goldenhourevening = SunQuery.timeFormat.format(goldenHour[1].getTime()) + " - " + SunQuery.timeFormat.format(riseTransitSet[2].getTime());
        }

        String sunrise = getString(R.string.TagNone);
        if (riseTransitSet[0] != null) {
            // The azimuth is recomputed at the sunrise instant, not at the query time. "%.1f" uses
            // the default locale, so the decimal separator may be a comma.
            sunrise = SunQuery.timeFormat.format(riseTransitSet[0].getTime()) + ' ' + '[' + getString(R.string.MainAzimuth) + ": " + String.format("%.1f",SolarCalculator.calculatePosition(riseTransitSet[0], sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar())).getAzimuth()) + "°]";
        }

        String solarnoon = getString(R.string.TagNone);
        if (riseTransitSet[1] != null) {
            // Elevation is 90 minus the zenith angle at solar noon, which is the day's highest
            // sun.
            solarnoon = SunQuery.timeFormat.format(riseTransitSet[1].getTime()) + ' ' + '[' + getString(R.string.TagElevation) + ": " + String.format("%.1f", (90 - SolarCalculator.calculatePosition(riseTransitSet[1], sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar())).getZenith())) + "°]";
        }

        String sunset = getString(R.string.TagNone);
        if (riseTransitSet[2] != null) {
            sunset = SunQuery.timeFormat.format(riseTransitSet[2].getTime()) + ' ' + '[' + getString(R.string.MainAzimuth) + ": " + String.format("%.1f", SolarCalculator.calculatePosition(riseTransitSet[2], sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar())).getAzimuth()) + "°]";
        }

        String civilDawn = civilTwilight[0] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(civilTwilight[0].getTime());
        String civilDusk = civilTwilight[1] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(civilTwilight[1].getTime());
        String nauticalDawn = nauticalTwilight[0] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(nauticalTwilight[0].getTime());
        String nauticalDusk = nauticalTwilight[1] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(nauticalTwilight[1].getTime());
        String astronomicalDawn = astronomicalTwilight[0] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(astronomicalTwilight[0].getTime());
        String astronomicalDusk = astronomicalTwilight[1] == null ? getString(R.string.TagNone) : SunQuery.timeFormat.format(astronomicalTwilight[1].getTime());

        // Day length needs both sunrise and sunset; otherwise the None tag stays.
        String duration = getString(R.string.TagNone);
        if (riseTransitSet[0] != null && riseTransitSet[2] != null) {
            long millisDiff = riseTransitSet[2].getTimeInMillis() - riseTransitSet[0].getTimeInMillis();
            // A sunset stamped earlier than sunrise belongs to the next day. Example: rise 04:00,
            // set 00:30 on the same date gives -3.5 h; moving the set one day on gives 24:30 -
            // 04:00 = 20.5 h.
            if (millisDiff < 0) {
                GregorianCalendar midnightSunset = (GregorianCalendar) riseTransitSet[2].clone();
                midnightSunset.add(Calendar.DAY_OF_YEAR, 1);
                millisDiff = midnightSunset.getTimeInMillis() - riseTransitSet[0].getTimeInMillis();
            }
            // The cast applies to millisDiff before the division. Example: 73,800,000 ms gives
            // 1230 min, shown as "20h 30min".
            int minutesDiff = (int) millisDiff/60000;
            duration = minutesDiff/60 + "h " + minutesDiff%60 + "min";
        }

        // Stays "not visible" when the sun is at or below the horizon, where the ratio has no
        // finite value.
        String shadowTxt = getString(R.string.TagNotVisible);
        double altitude = 90.0- sp.getZenith();
        if (altitude > 0) {
            // An object of height 1 casts a shadow of cot(elevation). Example: 45° gives 1.00 and
            // 30° gives 1.73, shown as "1:1.00" and "1:1.73".
            double shadowLength = 1/ Math.tan(Math.toRadians(altitude));
            shadowTxt = "1:" + String.format("%.2f", shadowLength);
        }

        //Winter solstice
        GregorianCalendar gc = TwilightCalendars.getWinterSolstice(sunQuery.getCalendar().get(Calendar.YEAR), sunQuery.getLatitude(), sunQuery.getAltitude());
        // Solstice and equinox dates are taken for the query's year. These calls receive the
        // latitude and sunQuery.getAltitude(), not the longitude; a null result shows the None
        // tag.
        GregorianCalendar gcS = TwilightCalendars.getSummerSolstice(sunQuery.getCalendar().get(Calendar.YEAR), sunQuery.getLatitude(), sunQuery.getAltitude());
        // The first line holds the date and time; a second line with the day duration is added
        // only when that day has both a sunrise and a sunset.
        String wstxt = getString(R.string.TagNone);
        if (gc != null) {
            wstxt = SunQuery.dateTimeFormat.format(gc.getTime()) + '\n';
            // Rise and set on the solstice day itself. DeltaT is still estimated from the query
            // calendar.
            GregorianCalendar[] wsSsT = SunEvents.getRiseNoonSet(gc, sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
            if (wsSsT[0] != null && wsSsT[2] != null) {
                // calculate difference from sunrise to sunset
                long millisDiff = wsSsT[2].getTimeInMillis() - wsSsT[0].getTimeInMillis();
                // Same next-day wrap as the day length above.
                if (millisDiff < 0) {
                    GregorianCalendar ssTM = (GregorianCalendar) wsSsT[2].clone();
                    ssTM.add(Calendar.DAY_OF_YEAR, 1);
                    millisDiff = ssTM.getTimeInMillis() - wsSsT[0].getTimeInMillis();
                }
                int minutesDiff = (int) millisDiff / 60000;
                int hours = minutesDiff / 60;
                int minutes = minutesDiff % 60;
                wstxt += getString(R.string.TagDayDuration) + ": " + hours + "h " + minutes + "min";
            }

        }

        // Summer solstice
        String sstxt = getString(R.string.TagNone);
        // Same steps as the winter block, for the summer solstice date.
        if (gcS != null) {
            sstxt = SunQuery.dateTimeFormat.format(gcS.getTime()) + '\n';
            GregorianCalendar[] ssSsT = SunEvents.getRiseNoonSet(gcS, sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
            if (ssSsT[0] != null && ssSsT[2] != null) {
                // calculate difference from sunrise to sunset
                long millisDiff = ssSsT[2].getTimeInMillis() - ssSsT[0].getTimeInMillis();
                if (millisDiff < 0) {
                    GregorianCalendar ssTM = (GregorianCalendar) ssSsT[2].clone();
                    ssTM.add(Calendar.DAY_OF_YEAR, 1);
                    millisDiff = ssTM.getTimeInMillis() - ssSsT[0].getTimeInMillis();
                }
                int minutesDiff = (int) millisDiff / 60000;
                int hours = minutesDiff / 60;
                int minutes = minutesDiff % 60;
                sstxt += getString(R.string.TagDayDuration) + ": " + hours + "h " + minutes + "min";
            }
        }

        //Spring equinox
        GregorianCalendar gcV = TwilightCalendars.getSpringEquinox(sunQuery.getCalendar().get(Calendar.YEAR), sunQuery.getLatitude(), sunQuery.getAltitude());
        // Autumn equinox; gcV above is the spring equinox. Both follow the solstice pattern.
        GregorianCalendar gcH = TwilightCalendars.getAutumnEquinox(sunQuery.getCalendar().get(Calendar.YEAR), sunQuery.getLatitude(), sunQuery.getAltitude());
        String vetxt = getString(R.string.TagNone);
        // Same date-plus-duration text as the solstice blocks, for the spring equinox.
        if (gcV != null) {
            vetxt = SunQuery.dateTimeFormat.format(gcV.getTime()) + '\n';
            GregorianCalendar[] veSsT = SunEvents.getRiseNoonSet(gcV, sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
            if (veSsT[0] != null && veSsT[2] != null) {
                // calculate difference from sunrise to sunset
                long millisDiff = veSsT[2].getTimeInMillis() - veSsT[0].getTimeInMillis();
                if (millisDiff < 0) {
                    GregorianCalendar ssTM = (GregorianCalendar) veSsT[2].clone();
                    ssTM.add(Calendar.DAY_OF_YEAR, 1);
                    millisDiff = ssTM.getTimeInMillis() - veSsT[0].getTimeInMillis();
                }
                int minutesDiff = (int) millisDiff / 60000;
                int hours = minutesDiff / 60;
                int minutes = minutesDiff % 60;
                vetxt += getString(R.string.TagDayDuration) + ": " + hours + "h " + minutes + "min";
            }
        }

        // Fall equinox
        String hetxt = getString(R.string.TagNone);
        // Same text building for the autumn equinox.
        if (gcH != null) {
            hetxt = SunQuery.dateTimeFormat.format(gcH.getTime()) + '\n';
            GregorianCalendar[] heSsT = SunEvents.getRiseNoonSet(gcH, sunQuery.getLatitude(), sunQuery.getLongitude(), DeltaT.estimate(sunQuery.getCalendar()));
            if (heSsT[0] != null && heSsT[2] != null) {
                // calculate difference from sunrise to sunset
                long millisDiff = heSsT[2].getTimeInMillis() - heSsT[0].getTimeInMillis();
                if (millisDiff < 0) {
                    GregorianCalendar ssTM = (GregorianCalendar) heSsT[2].clone();
                    ssTM.add(Calendar.DAY_OF_YEAR, 1);
                    millisDiff = ssTM.getTimeInMillis() - heSsT[0].getTimeInMillis();
                }
                int minutesDiff = (int) millisDiff / 60000;
                int hours = minutesDiff / 60;
                int minutes = minutesDiff % 60;
                hetxt += getString(R.string.TagDayDuration) + ": " + hours + "h " + minutes + "min";
            }
        }

        ((TextView) rootView.findViewById(R.id.sunrise)).setText(sunrise);
        ((TextView) rootView.findViewById(R.id.sunset)).setText(sunset);
        ((TextView) rootView.findViewById(R.id.duration)).setText(duration);
        ((TextView) rootView.findViewById(R.id.civilDawn)).setText(civilDawn);
        ((TextView) rootView.findViewById(R.id.civilDusk)).setText(civilDusk);
        ((TextView) rootView.findViewById(R.id.nauticalDawn)).setText(nauticalDawn);
        ((TextView) rootView.findViewById(R.id.nauticalDusk)).setText(nauticalDusk);
        ((TextView) rootView.findViewById(R.id.astronomicalDawn)).setText(astronomicalDawn);
        ((TextView) rootView.findViewById(R.id.astronomicalDusk)).setText(astronomicalDusk);
        ((TextView) rootView.findViewById(R.id.solarNoon)).setText(solarnoon);
        ((TextView) rootView.findViewById(R.id.currentSun)).setText(getString(R.string.SunPositionAt) + ' ' + SunQuery.timeFormat.format(sunQuery.getCalendar().getTime()));
        ((TextView) rootView.findViewById(R.id.currentAzimuth)).setText(String.format("%.1f", sp.getAzimuth()) + "°");
        ((TextView) rootView.findViewById(R.id.currentElevation)).setText(String.format("%.1f", altitude) + "°");
        ((TextView) rootView.findViewById(R.id.shadowRatio)).setText(shadowTxt);
        ((TextView) rootView.findViewById(R.id.bluehourmorning)).setText(bluehourmorning);
        ((TextView) rootView.findViewById(R.id.bluehourevening)).setText(bluehourevening);
        ((TextView) rootView.findViewById(R.id.goldenhourmorning)).setText(goldenhourmorning);
        ((TextView) rootView.findViewById(R.id.goldenhourevening)).setText(goldenhourevening);
        ((TextView) rootView.findViewById(R.id.winterSolstice)).setText(wstxt);
        ((TextView) rootView.findViewById(R.id.summerSolstice)).setText(sstxt);
        ((TextView) rootView.findViewById(R.id.springEquinox)).setText(vetxt);
        ((TextView) rootView.findViewById(R.id.autumnEquinox)).setText(hetxt);

        // The click listeners are attached here, on each valid query, not in onCreateView, so the
        // touch handlers' performClick reaches nothing until the first valid query arrives.
        // Setting them again replaces the earlier listener rather than adding one.
        elevationButton.setOnClickListener(this::onElevationClick);
        sunsetButton.setOnClickListener(this::onSunsetClick);
        durationButton.setOnClickListener(this::onDurationClick);

        // execute graph generation in asynctask
        new SunGraphTask().execute(graphType);

        // execute background day/night earth map
        new DayNightMapTask().execute(sunQuery.getCalendar());
    }


    /**
     * Order matters here. The view model and all views are set up before the observer is
     * registered. LiveData only delivers to an observer whose lifecycle is at least started, so
     * showSunData runs after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initialize viewModel
        viewModel = new ViewModelProvider(requireActivity()).get(SunViewModel.class);

        // Not attached to the container here; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_sun, container, false);

        dayNightImage = rootView.findViewById(R.id.daynightimage);
        sunGraph = rootView.findViewById(R.id.sunGraph);
        sunInfo = rootView.findViewById(R.id.sunInfo);
        graphInfo = rootView.findViewById(R.id.graphInfo);
        // button15, button16 and button17 are the elevation, sunrise/sunset and duration graph
        // buttons.
        elevationButton = rootView.findViewById(R.id.button15);
        sunsetButton = rootView.findViewById(R.id.button16);
        durationButton = rootView.findViewById(R.id.button17);

        // These listeners consume every touch; see onElevationButtonTouch.
        elevationButton.setOnTouchListener((view, motionEvent) -> onElevationButtonTouch(view, motionEvent));
        sunsetButton.setOnTouchListener((view, motionEvent) -> onSunsetButtonTouch(view, motionEvent));
        durationButton.setOnTouchListener((view, motionEvent) -> onDurationButtonTouch(view, motionEvent));

        // OBSERVE
        viewModel.getQueryLiveData().observe(getViewLifecycleOwner(), sunQuery -> showSunData(sunQuery));

        // instantiate DayNightMap, retrying once after an OutOfMemoryError
        try {
            // Only an OutOfMemoryError triggers the retry. Any other exception leaves dayNightMap
            // null, which onDestroyView and DayNightMapTask allow for.
            dayNightMap = new DayNightMap(requireContext());
        } catch (Exception e) {
            // Any other construction error only logs, and the map image is never filled.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // Asks the VM to collect garbage before one more attempt.
            System.gc();
            try {
                dayNightMap = new DayNightMap(requireContext());
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                // A second OutOfMemoryError leaves dayNightMap null and tells the user through a
                // snackbar.
                showMessage(getString(R.string.oom_cant_show_daynight_map));
            }
        }

        // register listener for opening fullscreen map
        dayNightImage.setOnClickListener(view -> onMapImageClick(view));

        // initialize camera button
        View cameraButton = rootView.findViewById(R.id.buttonStartCameraActivity);
        // The camera and map buttons open the host activity's views for the sun target.
        cameraButton.setOnClickListener((View view) -> onCameraButtonClick(view));

        // initialize map button
        View mapButton = rootView.findViewById(R.id.buttonStartMapActivity);
        mapButton.setOnClickListener((View view) -> onMapButtonClick(view));

        return rootView;
    }

    /**
     * Frees whatever resources the map holds when the view goes away; a new map is built the next
     * time onCreateView runs.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dayNightMap != null) {  // is null if creating the map failed
            dayNightMap.release();
        }
    }


    /**
     * Clears any marker text left from the last touch, stores the choice so later queries keep it,
     * then recomputes the graph.
     */
    public void onElevationClick(View view) {
        graphInfo.setText("");
        graphType = GraphType.DAY_ELEVATION;
        new SunGraphTask().execute(graphType);
    }

    /**
     * Same as onElevationClick, for the yearly day duration graph.
     */
    public void onDurationClick(View view) {
        graphInfo.setText("");
        graphType = GraphType.DAY_DURATION;
        new SunGraphTask().execute(graphType);
    }

    /**
     * The yearly sunrise/sunset graph is gated. Without premium or an active trial the purchase
     * dialog opens, and graphType, the graph and the button marks stay as they were.
     */
    public void onSunsetClick(View view) {
        graphInfo.setText("");

        // check for premium
        if (PremiumManager.isPremium() || PremiumManager.isTrialActive()) {
            graphType = GraphType.YEAR_SUNSET;
            new SunGraphTask().execute(this.graphType);
        } else {
            // Passes a fixed identifier string along with the host activity.
            PremiumManager.showPurchaseDialog(getActivity(), "sun-set-graph-premium");
        }
    }

    /**
     * Computes one graph's series on a worker thread in doInBackground, then applies them to
     * sunGraph in onPostExecute on the UI thread. Each execute passes graphType right after it is
     * set, so the parameter read in doInBackground matches the field read in onPreExecute.
     */
    private class SunGraphTask extends AsyncTask<GraphType, Integer, Integer> {

        /**
         * t1 and t2 are the epoch-millisecond start and end of the domain, set in doInBackground
         * and used as fixed plot bounds in onPostExecute.
         */
        Number t1;
        Number t2;
        GraphType type;

        /**
         * Only set for the types handled below; secondSeries is used only by the yearly
         * sunrise/sunset graph.
         */
        SimpleXYSeries mainSeries;
        SimpleXYSeries secondSeries;

        /**
         * Reads the current query from the view model on the worker thread. The return value is
         * always null; the results travel through the fields.
         */
        @Override
        protected Integer doInBackground(GraphType... graphTypes) {
            // Once the fragment is detached, getString and the view model are no longer usable
            // here, so nothing is computed.
            if (!isAdded()) {
                return null;
            }

            type = graphTypes[0];

            // One sample per day for 365 days, starting at day 0. The clone keeps the query's time
            // of day, so each sample is taken at that clock time.
            if (type == GraphType.YEAR_SUNSET) {
                GregorianCalendar gc = (GregorianCalendar) viewModel.getQueryLiveData().getValue().getCalendar().clone();
                gc.set(Calendar.DAY_OF_YEAR, 0);  // day 0: the day before January 1st
                Number[] days = new Number[365];
                Number[] sunrises = new Number[365];
                Number[] sunsets = new Number[365];
                // t1 is the first sample; t2 below lies one day after the last sample, because the
                // loop advances once more after it.
                t1 = gc.getTime().getTime();
                for (int day = 0; day < 365; day++) {
                    GregorianCalendar[] riseTransitSet = SunEvents.getRiseNoonSet(gc, viewModel.getQueryLiveData().getValue().getLatitude(), viewModel.getQueryLiveData().getValue().getLongitude(), DeltaT.estimate(gc));
                    // Converts a clock time to fractional hours, e.g. 6:45 becomes 6 + 45/60 =
                    // 6.75.
                    float sunrise = riseTransitSet[0] != null ? riseTransitSet[0].get(Calendar.HOUR_OF_DAY) + (float) riseTransitSet[0].get(Calendar.MINUTE) / 60 : -1f;
                    // A missing sunrise becomes -1 and a missing sunset 25, both outside the fixed
                    // 0 to 24 range set in onPostExecute.
                    float sunset = riseTransitSet[2] != null ? riseTransitSet[2].get(Calendar.HOUR_OF_DAY) + (float) riseTransitSet[2].get(Calendar.MINUTE) / 60 : 25f;
                    days[day] = gc.getTime().getTime();
                    sunrises[day] = sunrise;
                    sunsets[day] = sunset;
                    gc.add(Calendar.DAY_OF_YEAR, 1);  // increment day by 1
                }
                t2 = gc.getTime().getTime();
                // create plotable sunrise and Sunset series
                mainSeries = new SimpleXYSeries(Arrays.asList(days), Arrays.asList(sunrises), getString(R.string.GraphSunriseTitle));
                secondSeries = new SimpleXYSeries(Arrays.asList(days), Arrays.asList(sunsets), getString(R.string.GraphSunsetTitle));
            } else if (type == GraphType.DAY_DURATION) {

                // Same daily stepping as the yearly sunrise/sunset graph, but it stores one day
                // length in hours per day.
                GregorianCalendar gc = (GregorianCalendar) viewModel.getQueryLiveData().getValue().getCalendar().clone();
                gc.set(Calendar.DAY_OF_YEAR, 0);  // day 0: the day before January 1st
                Number[] days = new Number[365];
                Number[] durations = new Number[365];
                t1 = gc.getTime().getTime();
                for (int day = 0; day < 365; day++) {
                    GregorianCalendar[] riseTransitSet = SunEvents.getRiseNoonSet(gc, viewModel.getQueryLiveData().getValue().getLatitude(), viewModel.getQueryLiveData().getValue().getLongitude(), DeltaT.estimate(gc));
                    // Minute of the day (0 to 1439); 0 when the event is missing, though those
                    // values are only used in the branches where the event exists.
                    long sunriseMinuteOfDay = riseTransitSet[0] != null ? 60 * riseTransitSet[0].get(Calendar.HOUR_OF_DAY) + riseTransitSet[0].get(Calendar.MINUTE) : 0;
                    long sunsetMinuteOfDay = riseTransitSet[2] != null ? 60 * riseTransitSet[2].get(Calendar.HOUR_OF_DAY) + riseTransitSet[2].get(Calendar.MINUTE) : 0;
                    long durationMinutes = 0;
                    if (riseTransitSet[0] != null && riseTransitSet[2] != null) {
                        // Equal or inverted minutes mean the daylight spans midnight. Example:
                        // rise 04:00 (240) and set 00:30 (30) give 30 + 1440 - 240 = 1230 min.
                        // Equal minutes give a full 1440.
                        if (sunriseMinuteOfDay < sunsetMinuteOfDay) {
                            durationMinutes = sunsetMinuteOfDay - sunriseMinuteOfDay;
                        } else {
                            durationMinutes = sunsetMinuteOfDay + (24 * 60 - sunriseMinuteOfDay);
                        }
                    } else if (riseTransitSet[0] == null && riseTransitSet[2] != null) {
                        // Only a sunset: daylight is counted from midnight to the sunset.
                        durationMinutes = sunsetMinuteOfDay;
                    } else if (riseTransitSet[0] != null && riseTransitSet[2] == null) {
                        // Only a sunrise: daylight is counted from the sunrise to midnight.
                        durationMinutes = 24 * 60 - sunriseMinuteOfDay;
                    } else if ((float) (90.0 - SolarCalculator.calculatePosition(gc, viewModel.getQueryLiveData().getValue().getLatitude(), viewModel.getQueryLiveData().getValue().getLongitude(), DeltaT.estimate(gc)).getZenith()) < 0) {
                        // neither sunrise nor sunset: polar night or midnight sun
                        durationMinutes = 0;
                    } else {
                        // No rise or set, and the sun is not below the horizon at this sample's
                        // time of day: the whole 24 hours count as daylight.
                        durationMinutes = 24 * 60;
                    }
                    days[day] = gc.getTime().getTime();
                    // Stored in hours, e.g. 1230 min becomes 20.5.
                    durations[day] = (float) durationMinutes / 60;
                    gc.add(Calendar.DAY_OF_YEAR, 1);  // increment day by 1
                }
                t2 = gc.getTime().getTime();
                // create plotable day duration series
                mainSeries = new SimpleXYSeries(Arrays.asList(days), Arrays.asList(durations), getString(R.string.TagDayDuration));
            } else if (type == GraphType.DAY_ELEVATION) {
                // 24 * 60 / 5 = 288 slots, one every five minutes.
                Number[] minutes = new Number[24 * 60/5];
                Number[] elevations = new Number[24 * 60/5];
                GregorianCalendar gc = (GregorianCalendar) viewModel.getQueryLiveData().getValue().getCalendar().clone();
                // Only the hour and minute are zeroed; the query's seconds and milliseconds remain
                // in every sample.
                gc.set(Calendar.HOUR_OF_DAY, 0);
                gc.set(Calendar.MINUTE, 0);
                t1 = gc.getTime().getTime();
                // minute runs 0, 5, ..., 1435, which is 288 steps, so minute / 5 fills indices 0
                // to 287.
                for (int minute = 0; minute < 24 * 60 - 1; minute += 5) {
                    float elev = (float) (90 - SolarCalculator.calculatePosition(gc, viewModel.getQueryLiveData().getValue().getLatitude(), viewModel.getQueryLiveData().getValue().getLongitude(), DeltaT.estimate(gc)).getZenith());
                    minutes[minute / 5] = gc.getTime().getTime();
                    elevations[minute / 5] = elev;
                    gc.add(Calendar.MINUTE, 5);

                }
                // After 288 steps of five minutes this is the next midnight.
                t2 = gc.getTime().getTime();

                // create plotable series
                mainSeries = new SimpleXYSeries(Arrays.asList(minutes), Arrays.asList(elevations), getString(R.string.TagElevation));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... percent) { }

        /**
         * Applies the computed series to the shared plot. It resets the domain, markers and title
         * for every type, then sets up the per-type series, axes, label formats and touch handler.
         * Types not handled here return before redraw.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Integer result) {
            if (!isAdded()) {
                return;
            }

            // clear status text
            graphInfo.setText("");

            // domain spans the computed time range
            sunGraph.setDomainBoundaries(t1, t2, BoundaryMode.FIXED);

            // set the legend
            sunGraph.getLegend().setDrawIconBackgroundEnabled(false);

            // remove any marker lines
            sunGraph.removeMarkers();

            // remove title
            sunGraph.getTitle().setVisible(false);
            sunGraph.getTitle().pack();

            // clear() removes the previous graph's series first, so the registry scanned by
            // getClosestXYToPoint holds only this graph's series.
            if (type == GraphType.DAY_ELEVATION) {
                // setup the lines formatting:
                LineAndPointFormatter seriesFormat = new LineAndPointFormatter(Color.rgb(233, 131, 36), null, null, null);

                // create a new graph:
                sunGraph.clear();
                sunGraph.addSeries(mainSeries, seriesFormat);

                // configure plot:
                sunGraph.setUserRangeOrigin(0);

                // range boundaries
                sunGraph.setRangeBoundaries(-90, 90, BoundaryMode.FIXED);
                // axis titles:
                sunGraph.getDomainTitle().setText(getString(R.string.TagTimeOfDay));
                sunGraph.getRangeTitle().setText(getString(R.string.TagElevation));

                // origin line color
                sunGraph.getGraph().getRangeOriginLinePaint().setColor(Color.BLACK);

                // axis labels
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object o, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition fieldPosition) {
                        // timeFormat is given the x value as a Number, which a
                        // java.text.DateFormat treats as epoch milliseconds.
                        return SunQuery.timeFormat.format(((Number) o), stringBuffer, fieldPosition);
                    }

                    @Override
                    public Object parseObject(String s, @NonNull ParsePosition parsePosition) {
                        // Axis labels are only formatted, never parsed, so parsing returns null.
                        return null;
                    }
                });

                // Whole degrees with a degree sign, e.g. -45 becomes "-45°".
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("##°"));

                // show the value nearest to a touch
                sunGraph.setOnTouchListener( (View v, MotionEvent event) -> onElevationGraphTouch(v, event) );

            } else if (type == GraphType.YEAR_SUNSET) {
                // setup the lines formatting:
                LineAndPointFormatter seriesFormat = new LineAndPointFormatter(Color.rgb(233, 131, 36), null, null, null);
                // The sunset series is added before the sunrise series, each with its own colour.
                LineAndPointFormatter seriesFormat2 = new LineAndPointFormatter(Color.rgb(0, 191, 255), null, null, null);
                // create a new graph:
                sunGraph.clear();
                sunGraph.addSeries(secondSeries, seriesFormat2);
                sunGraph.addSeries(mainSeries, seriesFormat);
                // configure plot:
                sunGraph.setUserRangeOrigin(0);

                // range boundaries
                sunGraph.setRangeBoundaries(0, 24, BoundaryMode.FIXED);
                // axis titles:
                sunGraph.getDomainTitle().setText(getString(R.string.TagDayOfYear));
                sunGraph.getRangeTitle().setText(getString(R.string.TagTimeOfDay));

                // axis labels
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object o, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition fieldPosition) {
                        // The day-of-year axis formats the same epoch-millisecond x values.
                        return SunQuery.dayOfYearFormat.format((Number) o, stringBuffer, fieldPosition);
                    }

                    @Override
                    public Object parseObject(String s, @NonNull ParsePosition parsePosition) {
                        return null;
                    }
                });

                // Turns fractional hours into H:MM with truncated minutes, e.g. 6.75 gives h = 6
                // and m = 45, shown as "6:45"; 18.5 shows as "18:30".
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object o, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition fieldPosition) {
                        double v = ((Number) o).doubleValue();
                        double h = (int) v;
                        double m = (v - (int) v) * 60;
                        String s = ((int) h) + ":" + new DecimalFormat("00").format((int)m);
                        return new StringBuffer(s);
                    }

                    @Override
                    public Object parseObject(String s, @NonNull ParsePosition parsePosition) {
                        return null;
                    }
                });
                // Touches on this graph are consumed and do nothing, so no markers appear.
                sunGraph.setOnTouchListener((v, motionEvent) -> ignoreGraphTouch(v, motionEvent));
            } else if (type == GraphType.DAY_DURATION) {
                // setup the lines formatting:
                LineAndPointFormatter seriesFormat = new LineAndPointFormatter(Color.rgb(204, 0, 0), null, null, null);

                // create a new graph:
                sunGraph.clear();
                sunGraph.addSeries(mainSeries, seriesFormat);

                // configure plot:
                sunGraph.setUserRangeOrigin(0);

                // range boundaries
                sunGraph.setRangeBoundaries(0, 24, BoundaryMode.FIXED);
                // axis titles:
                sunGraph.getDomainTitle().setText(getString(R.string.TagDayOfYear));
                sunGraph.getRangeTitle().setText(getString(R.string.TagDayDuration));

                // axis labels
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object o, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition fieldPosition) {
                        return SunQuery.dayOfYearFormat.format((Number) o, stringBuffer, fieldPosition);
                    }

                    @Override
                    public Object parseObject(String s, @NonNull ParsePosition parsePosition) {
                        return null;
                    }
                });

                // Same H:MM label conversion as the sunrise/sunset graph, here for day length in
                // hours.
                sunGraph.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object o, @NonNull StringBuffer stringBuffer, @NonNull FieldPosition fieldPosition) {
                        double v = ((Number) o).doubleValue();
                        double h = (int) v;
                        double m = (v - (int) v) * 60;
                        String s = ((int) h) + ":" + new DecimalFormat("00").format((int)m);
                        return new StringBuffer(s);
                    }

                    @Override
                    public Object parseObject(String s, @NonNull ParsePosition parsePosition) {
                        return null;
                    }
                });
                // Touching shows the date and day length of the nearest day.
                sunGraph.setOnTouchListener((v, motionEvent) -> onDurationGraphTouch(v, motionEvent));
            } else {
                // The moon types produce no series in doInBackground, so the plot is left as it
                // was.
                return;
            }
            sunGraph.redraw();
        }

        /**
         * Runs on the UI thread before doInBackground. It shows the calculating message and gives
         * the button matching graphType a check icon and the pressed state, clearing both on the
         * other two buttons.
         */
        @Override
        protected void onPreExecute() {
            if (!isAdded()) {
                return;
            }

            // show a message
            graphInfo.setText(R.string.GraphCalculating);

            // set correct graphtype button to appear pressed down
            switch (graphType) {
                case DAY_ELEVATION:
                    elevationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    elevationButton.setPressed(true);
                    sunsetButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    sunsetButton.setPressed(false);
                    durationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    durationButton.setPressed(false);
                    break;
                case YEAR_SUNSET:
                    elevationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    elevationButton.setPressed(false);
                    sunsetButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    sunsetButton.setPressed(true);
                    durationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    durationButton.setPressed(false);
                    break;
                case DAY_DURATION:
                    elevationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    elevationButton.setPressed(false);
                    sunsetButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    sunsetButton.setPressed(false);
                    durationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    durationButton.setPressed(true);
                // Other types leave the three buttons unchanged.
                default:
                    break;
            }
        }

        /**
         * Only ACTION_DOWN does anything, but every event is consumed. A touch inside the graph
         * area marks the nearest point with a horizontal and a vertical line and shows its time
         * and elevation; a touch outside, or no point at all, clears the text and markers.
         */
        private boolean onElevationGraphTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // enforce coordinate bounds by getting x/y in view coords:
                PointF pointFacingBottomLeft = new PointF(motionEvent.getX(), motionEvent.getY());
                // The touch position is in view pixels; getXVal and getYVal below convert it into
                // plot values.
                if (sunGraph.containsPoint(pointFacingBottomLeft.x, pointFacingBottomLeft.y)) {
                    Pair<Integer, XYSeries> closestXYPair = getClosestXYToPoint(sunGraph.getXVal(pointFacingBottomLeft), sunGraph.getYVal(pointFacingBottomLeft));
                    if (closestXYPair == null) {
                        graphInfo.setText("");
                        sunGraph.removeMarkers();
                        sunGraph.redraw();
                    } else {
                        sunGraph.removeMarkers();
                        sunGraph.addMarker(new YValueMarker(closestXYPair.second.getY(closestXYPair.first), ""));
                        sunGraph.addMarker(new XValueMarker(closestXYPair.second.getX(closestXYPair.first), ""));
                        // "##.#°" rounds to one decimal, e.g. 23.46 becomes "23.5°".
                        graphInfo.setText(getString(R.string.GraphInfo1_Time) + ": " + SunQuery.timeFormat.format(closestXYPair.second.getX(closestXYPair.first)) + ' ' + getString(R.string.TagElevation) + ": " + new DecimalFormat("##.#°").format(closestXYPair.second.getY(closestXYPair.first)));
                        sunGraph.redraw();
                    }
                } else {
                    graphInfo.setText("");
                    sunGraph.removeMarkers();
                    sunGraph.redraw();
                }
            }
            return true;
        }

        /**
         * Same handling as onElevationGraphTouch, but the text gives the sample's date and its day
         * length as H:MM.
         */
        private boolean onDurationGraphTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // enforce coordinate bounds by getting x/y in view coords:
                PointF pointFacingBottomLeft = new PointF(motionEvent.getX(), motionEvent.getY());
                if (sunGraph.containsPoint(pointFacingBottomLeft.x, pointFacingBottomLeft.y)) {
                    Pair<Integer, XYSeries> closestXYPair = getClosestXYToPoint(sunGraph.getXVal(pointFacingBottomLeft), sunGraph.getYVal(pointFacingBottomLeft));
                    if (closestXYPair == null) {
                        graphInfo.setText("");
                        sunGraph.removeMarkers();
                        sunGraph.redraw();
                    } else {
                        sunGraph.removeMarkers();
                        sunGraph.addMarker(new YValueMarker(closestXYPair.second.getY(closestXYPair.first), ""));
                        sunGraph.addMarker(new XValueMarker(closestXYPair.second.getX(closestXYPair.first), ""));
                        double v = closestXYPair.second.getY(closestXYPair.first).doubleValue();
                        int h = (int) v;
                        // Minutes are truncated, not rounded: 12.999 h gives 0.999 * 60 = 59.94,
                        // shown as "59".
                        String m = new DecimalFormat("00").format((int)((v - (int)v) * 60));
                        graphInfo.setText(SunQuery.dateFormat.format(closestXYPair.second.getX(closestXYPair.first)) + " " + getString(R.string.TagDayDuration) + ": " + h + ":" + m);
                        sunGraph.redraw();
                    }
                } else {
                    graphInfo.setText("");
                    sunGraph.removeMarkers();
                    sunGraph.redraw();
                }
            }
            return true;
        }

        /**
         * Consumes the touch so nothing on the plot reacts to it.
         */
        private static boolean ignoreGraphTouch(View view, MotionEvent motionEvent) {
            return true;
        }

        /**
         * Scans every non-null point of every series in the plot. The smallest x distance wins. On
         * an exact x tie, a point replaces the current one only if it is closer in y and its y is
         * not below the touch. Example: a touch at 10:02 on the five-minute grid picks 10:00 (2
         * min) over 10:05 (3 min). Returns null only when no series has a usable point.
         */
        private Pair<Integer, XYSeries> getClosestXYToPoint(Number x, Number y) {
            Pair<Integer, XYSeries> clPair = null;

            // Read only after the first point has set them, because the first match always takes
            // the clPair == null branch.
            double minXDist = 0;
            double minYDist = 0;

            for (SeriesBundle bundle : ((XYSeriesRegistry) sunGraph.getRegistry()).getSeriesAndFormatterList()) {
                XYSeries series = (XYSeries) bundle.getSeries();
                for (int i = 0; i < series.size(); i++) {
                    Number seriesX = series.getX(i);
                    Number seriesY = series.getY(i);
                    double xDist, yDist;
                    if (seriesX != null && seriesY != null) {
                        xDist = Region.measure(x, seriesX).doubleValue();
                        yDist = Region.measure(y, seriesY).doubleValue();

                        if (clPair == null) {
                            clPair = new Pair<>(i, series);
                            minXDist = xDist;
                            minYDist = yDist;
                        } else {
                            if (xDist < minXDist) {
                                clPair = new Pair<>(i, series);
                                minXDist = xDist;
                                minYDist = yDist;
                            } else if (xDist == minXDist && yDist < minYDist && seriesY.doubleValue() >= y.doubleValue()) {
                                // equally close in x: the point closer in y wins if it is not below the touch
                                clPair = new Pair<>(i, series);
                                minXDist = xDist;
                                minYDist = yDist;
                            }
                        }
                    }
                }
            }

            return clPair;
        }
    }



    /**
     * Renders the day/night bitmap for the query's time on a worker thread and shows it in
     * onPostExecute. On an OutOfMemoryError it asks for garbage collection and tries once more.
     */
    private class DayNightMapTask extends AsyncTask<GregorianCalendar, Integer, Integer> {

            /**
             * Stays null when rendering fails or there is no map, and onPostExecute then keeps the
             * previous image.
             */
            Bitmap b = null;

            @Override
            protected Integer doInBackground(GregorianCalendar... gregorianCalendars) {
                GregorianCalendar mapDateTime = gregorianCalendars[0];
                try {
                    // dayNightMap is null when construction failed in onCreateView.
                    if (dayNightMap != null) {
                        b = dayNightMap.render(mapDateTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    System.gc();
                    try {
                        if (dayNightMap != null) {
                            b = dayNightMap.render(mapDateTime);
                        }
                    } catch (OutOfMemoryError e2) {
                        e2.printStackTrace();
                        // doInBackground runs off the UI thread, so the snackbar is posted to the
                        // UI thread.
                        requireActivity().runOnUiThread(() -> showMessage(getString(R.string.oom_cant_show_daynight_map)));
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {

            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Integer integer) {
                // Only a successful render replaces the displayed image.
                if (b != null) {
                    dayNightImage.setImageBitmap(b);
                }
            }
        }

    /**
     * Shows a long snackbar on the activity's content view; it needs the fragment to be attached
     * to its activity.
     */
    public void showMessage(String text) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Only the first three values are drawn by SunGraphTask. MOON_PHASE and MOON_ELEVATION build
     * no series, leave the buttons unchanged and skip the redraw.
     */
    public enum GraphType {
        DAY_ELEVATION,
        YEAR_SUNSET,
        DAY_DURATION,
        MOON_PHASE,
        MOON_ELEVATION
    }
}
