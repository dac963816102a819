/*
 * Shows the Moon's current position, rise/set times, phase and a rendered Moon image for whatever
 * query the shared SunViewModel holds, plus a switchable graph of either elevation over one day or
 * phase over one year. Each time the query LiveData changes, updateMoonViews refreshes the text
 * fields and image, then starts a MoonDataTask for the currently selected graph mode. The task
 * computes the series off the main thread and configures the XYPlot in onPostExecute, installing a
 * touch handler that marks the nearest sample and describes it in infoText. graphMode is the
 * shared state that ties the two toggle buttons, the task and later query refreshes together.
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
import com.tallenor.sunlocator.app.MoonImageRenderer;
import com.tallenor.sunlocator.app.SunQuery;
import com.tallenor.sunlocator.app.SunViewModel;
import com.tallenor.sunlocator.lite.R;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import astro.DeltaT;
import astro.MoonCalculator;
import astro.SolarCalculator;
import astro.SunEvents;

public class MoonFragment extends Fragment {

    /**
     * Status line under the graph: shows a "calculating" note while a task runs and the touched
     * sample's details afterwards.
     */
    TextView infoText;
    XYPlot plot;
    private SunViewModel viewModel;
    View rootView;
    ImageView moonImage;
    Button phaseButton;
    Button elevationButton;
    /**
     * Graph currently selected; it survives query updates, so every refresh redraws the same graph
     * type the user last chose, starting with the phase graph.
     */
    SunFragment.GraphType graphMode = SunFragment.GraphType.MOON_PHASE;

    private void startCameraActivity(View view){
        ((MainActivity2) getActivity()).startCameraActivity(SunQuery.MapTarget.Moon);
    }

    private void startMapActivity(View view) {
        ((MainActivity2) getActivity()).startMapActivity(SunQuery.MapTarget.Moon);
    }

    /**
     * Returning true consumes the event, so the button's default touch handling never changes its
     * pressed state; the pressed look is set by hand in onPreExecute instead. The click is fired
     * only on release.
     */
    private boolean onPhaseButtonTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) phaseButton.performClick();
        return true;
    }

    private boolean onElevationButtonTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) elevationButton.performClick();
        return true;
    }

    /**
     * Recomputes every Moon-related view for the given query. Returns early until the query
     * reports it is ready, so nothing is drawn from incomplete location or time data.
     */
    private void updateMoonViews(SunQuery query) {
        if (!query.isReady()) return;

        // Position is taken at the query's own time; rise and set are searched around that same
        // calendar and location.
        MoonCalculator.MoonPosition position = MoonCalculator.calculatePosition( query.getCalendar(),  query.getLatitude(),  query.getLongitude(), 100.0);
        MoonCalculator.MoonRiseSet riseSet = MoonCalculator.calculateRiseSet(  query.getCalendar(),  query.getLatitude(),  query.getLongitude(), 100.0);

        // Shadow ratio stays "not visible" unless the Moon is above the horizon, because 1/tan is
        // negative below it and unbounded at zero elevation.
        String shadowAzimuth = getString(R.string.TagNotVisible);

        if(position.elevation > 0.0) {
            // Shadow length per unit of object height, cot(elevation): at 45° this gives 1.00,
            // shown as "1:1.00"; at 30° it gives about 1.73. String.format uses the default
            // locale, so the decimal separator follows the device.
            double length = 1.0/Math.tan(Math.toRadians(position.elevation));
            shadowAzimuth = "1:"+String.format("%.2f",length);
        }

        String riseText = getString(R.string.TagNone);

        // When a rise exists, its time is shown together with the azimuth recomputed at that rise
        // instant, e.g. "21:14 [Azimuth: 112.3°]".
        if(riseSet.hasRise) {
            riseText =  SunQuery.timeFormat.format(riseSet.riseTime.getTime());
            MoonCalculator.MoonPosition pos = MoonCalculator.calculatePosition( riseSet.riseTime,  query.getLatitude(),  query.getLongitude(), 100.0);
            riseText = riseText + " ["+ getString(R.string.MainAzimuth) +": "+String.format("%.1f",pos.azimuth) + "°]";
        }

        String little = getString(R.string.TagNone);

        // Same as the rise text, but for the set time and its azimuth; without a set in the
        // searched window the "none" label stays.
        if(riseSet.hasSet) {
            little =  SunQuery.timeFormat.format(riseSet.setTime.getTime());
            MoonCalculator.MoonPosition pos = MoonCalculator.calculatePosition( riseSet.setTime,  query.getLatitude(),  query.getLongitude(), 100.0);
            little = little + " ["+ getString(R.string.MainAzimuth) +": "+String.format("%.1f",pos.azimuth) + "°]";
        }

        ((TextView) rootView.findViewById(R.id.moonAzi)).setText(String.format("%.1f",position.azimuth) + "°");
        ((TextView) rootView.findViewById(R.id.moonEle)).setText(String.format("%.1f",position.elevation) + "°");

        ((TextView) rootView.findViewById(R.id.currentMoon)).setText(getString(R.string.MoonPosition) + " " + SunQuery.timeFormat.format(query.getCalendar().getTime()));

        ((TextView) rootView.findViewById(R.id.moonRise)).setText(riseText);

        ((TextView) rootView.findViewById(R.id.moonSet)).setText(little);

        ((TextView) rootView.findViewById(R.id.moonShadow)).setText(shadowAzimuth);

        // The sign of phase picks waxing or waning and its magnitude is the percentage: phase
        // -0.42 is shown as "42% (waning)", 0.42 as "42% (waxing)".
        double ph = Math.abs(position.phase) * 100.0;
        String wax = getString(position.phase < 0 ? R.string.MoonWaning : R.string.MoonWaxing);

        ((TextView) rootView.findViewById(R.id.moonPhase)).setText(String.format("%.0f",ph) + "% (" + wax + ")");

        moonImage.getHeight();
        // The image is rendered at size 300. Ordinary exceptions are only logged; an
        // OutOfMemoryError gets one retry after requesting garbage collection, and a second
        // failure tells the user through a snackbar.
        Bitmap theBitmap = null;
        try {
            theBitmap = MoonImageRenderer.render(this.requireContext(), position.phase, query.getLatitude(), 300);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Try (again) to force a GC and then retry the operation:
            System.gc();
            try {
                theBitmap = MoonImageRenderer.render(requireContext(), position.phase, query.getLatitude(), 300);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                showSnackbar(getString(R.string.oom_cant_get_moon_image));
            }
        }
        // On any failure theBitmap stays null, so the previously shown image remains in place.
        if(theBitmap != null) moonImage.setImageBitmap(theBitmap);

        // Click listeners are re-set on each update; both just switch graphMode and start a new
        // task.
        phaseButton.setOnClickListener(this::showPhaseGraph);

        elevationButton.setOnClickListener(this::showElevationGraph);

        // Rebuilds the graph for the new query date and location using the current mode.
        new MoonDataTask().execute(graphMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to the activity, so this fragment sees the same query object as the other screens
        // of the activity.
        viewModel = new ViewModelProvider(requireActivity()).get(SunViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_moon, container, false);

        infoText = rootView.findViewById(R.id.moongraphInfo);
        plot = rootView.findViewById(R.id.moonGraph);

        moonImage =rootView.findViewById(R.id.moonImage);

        // Observing with the view lifecycle owner stops updates once this view is destroyed;
        // updateMoonViews relies on rootView, moonImage and the buttons assigned here, which are
        // all set before the fragment starts.
        viewModel.getQuery().observe(this.getViewLifecycleOwner(), this::updateMoonViews);

        rootView.findViewById(R.id.buttonStartCameraActivity).setOnClickListener(this::startCameraActivity);
        rootView.findViewById(R.id.buttonStartMapActivity).setOnClickListener(this::startMapActivity);

        phaseButton = rootView.findViewById(R.id.button33);
        elevationButton = rootView.findViewById(R.id.button34);

        // Touch listeners forward to performClick, which runs the click listeners installed later
        // in updateMoonViews.
        phaseButton.setOnTouchListener(this::onPhaseButtonTouch);
        elevationButton.setOnTouchListener(this::onElevationButtonTouch);

        return rootView;
    }

    /**
     * Switches to the one-day elevation graph; graphMode is set before the task starts because
     * onPreExecute reads the field to update the button checkmarks.
     */
    public void showElevationGraph(View v){

        infoText.setText("");
        graphMode = SunFragment.GraphType.MOON_ELEVATION;
        new MoonFragment.MoonDataTask().execute(graphMode);
    }

    /**
     * Switches to the yearly phase graph in the same way as showElevationGraph.
     */
    public void showPhaseGraph(View v){

        infoText.setText("");
        graphMode = SunFragment.GraphType.MOON_PHASE;
        new MoonFragment.MoonDataTask().execute(graphMode);
    }

    /**
     * Builds one graph series in the background and applies it to the plot on the main thread.
     * Each step checks isAdded so a task that outlives the fragment neither reads resources nor
     * touches views. startTime and endTime, in epoch milliseconds, become the fixed domain range;
     * mode records which graph was computed, so onPostExecute styles the plot to match the data
     * even if graphMode changed meanwhile.
     */
    private class MoonDataTask extends AsyncTask<SunFragment.GraphType, Integer, Integer> {

        Number startTime;
        Number endTime;
        SimpleXYSeries series;
        SunFragment.GraphType mode;

        /**
         * Shows the calculating note and moves the checkmark icon and pressed state to the button
         * of the selected mode, clearing the other one.
         */
        @Override
        protected void onPreExecute() {
            if (!MoonFragment.this.isAdded()) return;
            MoonFragment.this.infoText.setText(R.string.GraphCalculating);
            switch (graphMode) {
                case MOON_ELEVATION:
                    elevationButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    elevationButton.setPressed(true);
                    phaseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    phaseButton.setPressed(false);
                    break;
                case MOON_PHASE:
                    elevationButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    elevationButton.setPressed(false);
                    phaseButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check, 0, 0, 0);
                    phaseButton.setPressed(true);
                    break;
            }

        }

        @Override
        protected void onProgressUpdate(Integer... x) {
        }

        /**
         * Returns nothing useful; the result is passed through the task's fields. Only the first
         * parameter is used, and an unknown mode leaves series null, which onPostExecute then
         * ignores.
         */
        @Override
        protected Integer doInBackground(SunFragment.GraphType... graphType) {
            if (!MoonFragment.this.isAdded()) {
                return null;
            }
            mode = graphType[0];

            // Elevation mode: 86400/300 = 288 slots, one per five minutes of a day.
            if(mode == SunFragment.GraphType.MOON_ELEVATION) {
                // Set arrays for possible points
                Number[] time = new Number[86400 / 300];
                Number[] elevation = new Number[86400 / 300];

                // Get current query time, set to midnight
                GregorianCalendar c = (GregorianCalendar)viewModel.getQuery().getValue().getCalendar().clone();
                // The query calendar is cloned so advancing it here never alters the shared query;
                // hour and minute are reset to start the day at midnight.
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                this.startTime = c.getTime().getTime();

                // i runs 0, 5, …, 1435, i.e. 288 steps, so i/5 fills slots 0 to 287 exactly; the
                // calendar moves forward five minutes per step.
                for (int i = 0; i < 1439; i += 5) {
                    // Calculate for every 5 minutes
                    SolarCalculator.computePosition(c, viewModel.getQuery().getValue().getLatitude(), viewModel.getQuery().getValue().getLongitude(), DeltaT.estimate(c));
                    MoonCalculator.MoonPosition pos = MoonCalculator.calculatePosition(c, viewModel.getQuery().getValue().getLatitude(), viewModel.getQuery().getValue().getLongitude(), 100.0);

                    // Add elevation to array
                    float y = (float) pos.elevation;

                    // Add time to array
                    time[i / 5] = c.getTime().getTime();
                    elevation[i / 5] = y;
                    c.add(Calendar.MINUTE, 5);
                }
                // After 288 steps of five minutes the calendar has moved 1440 minutes, so endTime
                // is the following midnight.
                this.endTime = c.getTime().getTime();
                series = new SimpleXYSeries(Arrays.asList(time), Arrays.asList(elevation),  MoonFragment.this.getActivity().getResources().getString(R.string.TagElevation));
            } else if(mode == SunFragment.GraphType.MOON_PHASE) {
                // Get current query time
                GregorianCalendar c = (GregorianCalendar)viewModel.getQuery().getValue().getCalendar().clone();
                // Set to beginning of year
                c.set(Calendar.DAY_OF_YEAR, 1);

                // Phase mode: one sample per day for 365 days, x in epoch milliseconds and y as
                // percent illumination.
                Number[] dV = new Number[365]; //day of year
                Number[] phV = new Number[365]; //phase value

                this.startTime = c.getTime().getTime();

                // Each day the calendar is moved via SunEvents.advanceToNoon before the Moon is
                // evaluated, then advanced by one day.
                for (int i = 0; i < 365; i += 1) {
                    // Calculate for every day
                    SunEvents.advanceToNoon(c, viewModel.getQuery().getValue().getLatitude(), viewModel.getQuery().getValue().getLongitude(), DeltaT.estimate(c));
                    MoonCalculator.MoonPosition pos = MoonCalculator.calculatePosition(c, viewModel.getQuery().getValue().getLatitude(), viewModel.getQuery().getValue().getLongitude(), 100.0);

                    // Add time to array
                    dV[i] = c.getTime().getTime();
                    // Only the magnitude is plotted, so waxing and waning both lie between 0 and
                    // 100 and the waxing or waning direction is not visible in the graph.
                    phV[i] = Math.abs(pos.phase) * 100.0;
                    c.add(Calendar.DAY_OF_YEAR, 1);
                }
                // endTime is one day after the last sample because of the final advance in the
                // loop.
                this.endTime = c.getTime().getTime();
                series = new SimpleXYSeries(Arrays.asList(dV), Arrays.asList(phV), MoonFragment.this.getActivity().getResources().getString(R.string.TagMoonPhase));
            }
            return null;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        protected void onPostExecute(Integer result) {
            // The fragment may have been detached while the task ran; then no plot or view is
            // touched.
            if (!MoonFragment.this.isAdded()) {
                return;
            }

            // Settings shared by both graphs come first: fixed domain from the task's start and
            // end times, old markers and title removed.
            MoonFragment.this.infoText.setText("");

            // Plot settings for Elevation Graph
            MoonFragment.this.plot.setDomainBoundaries(this.startTime, this.endTime, BoundaryMode.FIXED);
            // Turn off icon background white
            MoonFragment.this.plot.getLegend().setDrawIconBackgroundEnabled(false);
            // Removing all points
            MoonFragment.this.plot.removeMarkers();
            // Removing title, it's just Elevation again
            MoonFragment.this.plot.getTitle().setVisible(false);
            // Set title size to 0, allowing title to be reused later
            MoonFragment.this.plot.getTitle().pack();

            // Elevation graph: previous series cleared, range fixed at -90° to 90° with the origin
            // line at 0 drawn in black to mark the horizon.
            if (this.mode == SunFragment.GraphType.MOON_ELEVATION) {
                // Set color to use
                LineAndPointFormatter formatter = new LineAndPointFormatter(Color.rgb(0, 191, 255), null, null, null);
                // Remove all previous series from the plot
                MoonFragment.this.plot.clear();
                // Add new series to plot
                MoonFragment.this.plot.addSeries(this.series, formatter);
                MoonFragment.this.plot.setUserRangeOrigin(0);
                MoonFragment.this.plot.setRangeBoundaries(-90, 90, BoundaryMode.FIXED);
                MoonFragment.this.plot.getDomainTitle().setText(MoonFragment.this.getString(R.string.TagTimeOfDay));
                MoonFragment.this.plot.getRangeTitle().setText(MoonFragment.this.getString(R.string.TagElevation));
                MoonFragment.this.plot.getGraph().getRangeOriginLinePaint().setColor(Color.BLACK);
                // Bottom axis values are epoch milliseconds, turned into clock times with
                // SunQuery.timeFormat.
                MoonFragment.this.plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                        Number num = (Number) obj;
                        Date date = new Date(num.longValue());
                        return SunQuery.timeFormat.format(date, toAppendTo, pos);
                    }

                    // Axis labels are only ever formatted, never parsed, so parsing just returns
                    // null.
                    @Override
                    public Object parseObject(String source, @NonNull ParsePosition pos) {
                        return null;
                    }
                });
                // Left labels as whole degrees, e.g. 45 becomes "45°".
                MoonFragment.this.plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("##°"));

                MoonFragment.this.plot.setOnTouchListener(this::onElevationGraphTouch);

            } else if (this.mode == SunFragment.GraphType.MOON_PHASE) {
                // Set color to use
                LineAndPointFormatter formatter = new LineAndPointFormatter(Color.rgb(0, 191, 255), null, null, null);
                // Remove all previous series from the plot
                MoonFragment.this.plot.clear();
                // Add new series to plot
                MoonFragment.this.plot.addSeries(this.series, formatter);
                // Phase graph: range fixed from 0 to 100 percent to match the |phase| * 100
                // values.
                MoonFragment.this.plot.setUserRangeOrigin(0);
                MoonFragment.this.plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
                MoonFragment.this.plot.getDomainTitle().setText(MoonFragment.this.getString(R.string.TagDayOfYear));
                MoonFragment.this.plot.getRangeTitle().setText(MoonFragment.this.getString(R.string.TagMoonPhase));
                // Bottom labels as calendar days via SunQuery.dayFormat, since each x value is one
                // day's timestamp.
                MoonFragment.this.plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                        Number num = (Number) obj;
                        Date date = new Date(num.longValue());
                        return SunQuery.dayFormat.format(date, toAppendTo, pos);
                    }

                    @Override
                    public Object parseObject(String source, @NonNull ParsePosition pos) {
                        return null;
                    }
                });
                MoonFragment.this.plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new Format() {
                    @Override
                    public StringBuffer format(Object obj, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition pos) {
                        Number num = (Number) obj;
                        // Truncates to an int before adding the percent sign, so 99.7 is labelled
                        // "99%".
                        String str = String.valueOf(num.intValue()) + "%";
                        return new StringBuffer(str);
                    }

                    @Override
                    public Object parseObject(String source, @NonNull ParsePosition pos) {
                        return null;
                    }
                });

                // Touch handler matches the graph type, so the info text shows day and phase
                // rather than time and elevation.
                MoonFragment.this.plot.setOnTouchListener(this::onPhaseGraphTouch);
            } else {
                return;
            }
            // Redraw is skipped only for an unknown mode, whose early return leaves the plot
            // unchanged.
            MoonFragment.this.plot.redraw();
        }

        /**
         * On a press inside the plot area, finds the sample nearest the touch, marks it with
         * crosshair markers and describes it in infoText; a press outside the plot clears both.
         * Always consumes the event.
         */
        private boolean onElevationGraphTouch(View v, MotionEvent event) {
            // Touch event handler for graph

            if (event.getAction() == MotionEvent.ACTION_DOWN) { //if user presses, not lets go
                PointF point = new PointF(event.getX(), event.getY());
                Pair<Integer, com.androidplot.xy.XYSeries> closest = null;

                // Screen coordinates are converted to data values so they can be compared with the
                // series' time and elevation values.
                if (MoonFragment.this.plot.containsPoint(point.x, point.y)){
                    Number touchedXVal = MoonFragment.this.plot.getXVal(point);
                    Number touchedYVal = MoonFragment.this.plot.getYVal(point);

                    //try to find amplitude value in array

                    double tDist = 0;
                    double vDist = 0;

                    // Scans every series in the plot. The first valid sample always wins; after
                    // that a sample replaces the current choice if its x gap is smaller, or if the
                    // x gap is equal, its y gap is smaller and it lies at or above the touched y.
                    for(SeriesBundle b : ((XYSeriesRegistry)plot.getRegistry()).getSeriesAndFormatterList()) {

                        XYSeries s = (XYSeries) b.getSeries();

                        for (int i = 0; i < s.size(); i++) {
                            Number tVal = s.getX(i);
                            Number vVal = s.getY(i);
                            // Samples with a missing x or y are skipped and never chosen.
                            if (tVal == null || vVal == null) continue;
                            double tDistN = Region.measure(touchedXVal,tVal).doubleValue();
                            double vDistN = Region.measure(touchedYVal,vVal).doubleValue();

                            if (closest == null) {
                                closest = new Pair(i, s);
                            } else if (tDistN < tDist) {
                                //if x-difference is less, it's definitely more closest, update measurements
                                closest = new Pair(i, s);
                            } else if (tDistN == tDist && vDistN < vDist && vVal.doubleValue()>= touchedYVal.doubleValue()) {
                                //if X values are the same, if y-difference is less and y is above the point update measurements
                                closest = new Pair(i, s);
                            } else {continue;}
                            // Distances are stored only when a sample is chosen; the continue
                            // above keeps the previous best for rejected samples.
                            tDist = tDistN;
                            vDist = vDistN;
                        }

                    }
                }

                // closest stays null when the press was outside the plot or no series holds a
                // valid sample.
                if(closest == null) {
                    //no points are close enough
                    MoonFragment.this.infoText.setText("");
                    MoonFragment.this.plot.removeMarkers();
                } else {
                    //there exists a point
                    MoonFragment.this.plot.removeMarkers();

                    // Horizontal and vertical markers cross at the chosen sample.
                    YValueMarker ymarker = new YValueMarker(closest.second.getY((closest.first)), "");
                    MoonFragment.this.plot.addMarker(ymarker);

                    XValueMarker xmarker = new XValueMarker(closest.second.getX((closest.first)), "");
                    MoonFragment.this.plot.addMarker(xmarker);

                    // DecimalFormat "##.#°" shows at most one decimal, e.g. 23.46 becomes "23.5°".
                    String time = MoonFragment.this.getString(R.string.GraphInfo1_Time) + ": " + SunQuery.timeFormat.format(closest.second.getX(closest.first)) + " " + MoonFragment.this.getString(R.string.TagElevation) + ": " + (new DecimalFormat("##.#°")).format(closest.second.getY(closest.first));
                    MoonFragment.this.infoText.setText(time);
                }

                MoonFragment.this.plot.redraw();

            }

            return true;
        }

        /**
         * Same nearest-sample search as onElevationGraphTouch; only the info text is formatted for
         * day and phase.
         */
        private boolean onPhaseGraphTouch(View v, MotionEvent event) {
            // Touch event handler for graph

            if (event.getAction() == MotionEvent.ACTION_DOWN) { //if user presses, not lets go
                PointF point = new PointF(event.getX(), event.getY());
                Pair<Integer, com.androidplot.xy.XYSeries> closest = null;

                if (MoonFragment.this.plot.containsPoint(point.x, point.y)){
                    Number touchedXVal = MoonFragment.this.plot.getXVal(point);
                    Number touchedYVal = MoonFragment.this.plot.getYVal(point);

                    //try to find amplitude value in array

                    double tDist = 0;
                    double vDist = 0;

                    for(SeriesBundle b : ((XYSeriesRegistry)plot.getRegistry()).getSeriesAndFormatterList()) {

                        XYSeries s = (XYSeries) b.getSeries();

                        for (int i = 0; i < s.size(); i++) {
                            Number tVal = s.getX(i);
                            Number vVal = s.getY(i);
                            if (tVal == null || vVal == null) continue;
                            double tDistN = Region.measure(touchedXVal,tVal).doubleValue();
                            double vDistN = Region.measure(touchedYVal,vVal).doubleValue();

                            if (closest == null) {
                                closest = new Pair(i, s);
                            } else if (tDistN < tDist) {
                                //if x-difference is less, it's definitely more closest, update measurements
                                closest = new Pair(i, s);
                            } else if (tDistN == tDist && vDistN < vDist && vVal.doubleValue()>= touchedYVal.doubleValue()) {
                                //if X values are the same, if y-difference is less and y is above the point update measurements
                                closest = new Pair(i, s);
                            } else {continue;}
                            tDist = tDistN;
                            vDist = vDistN;
                        }

                    }
                }

                if(closest == null) {
                    //no points are close enough
                    MoonFragment.this.infoText.setText("");
                    MoonFragment.this.plot.removeMarkers();
                } else {
                    //there exists a point
                    MoonFragment.this.plot.removeMarkers();

                    YValueMarker ymarker = new YValueMarker(closest.second.getY((closest.first)), "");
                    MoonFragment.this.plot.addMarker(ymarker);

                    XValueMarker xmarker = new XValueMarker(closest.second.getX((closest.first)), "");
                    MoonFragment.this.plot.addMarker(xmarker);

                    // The quoted '%' is a literal in DecimalFormat; an unquoted % would multiply
                    // by 100. So 42.3 is shown as "42%".
                    String time = SunQuery.dayFormat.format(closest.second.getX(closest.first)) + " " + MoonFragment.this.getString(R.string.TagMoonPhase) + ": " + (new DecimalFormat("##'%'")).format(closest.second.getY(closest.first));
                    MoonFragment.this.infoText.setText(time);
                }

                MoonFragment.this.plot.redraw();

            }

            return true;
        }

    }

    /**
     * Shows a long-duration snackbar anchored to the activity's content view; requires the
     * fragment to be attached to an activity.
     */
    public void showSnackbar(String message){
        Snackbar snackbar = com.google.android.material.snackbar.Snackbar.make(getActivity().findViewById(android.R.id.content), message,  com.google.android.material.snackbar.Snackbar.LENGTH_LONG);
        snackbar.show();
    }

}
