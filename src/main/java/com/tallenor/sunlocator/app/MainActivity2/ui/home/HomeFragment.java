/*
 * Shows sun data for a chosen place and time inside a MotionLayout sheet that holds a two-page
 * ViewPager2. All state lives in the activity-scoped HomeViewModel. The fragment observes its
 * SunData and redraws in updateSunInfo, which then re-applies the progress-dependent header and
 * date texts through onTransitionChange. Button taps go through onClick to dialogs, or to
 * activities whose results come back in onActivityResult and are written to the view model. A
 * current-location request runs fused location updates until a fix is accurate enough or a timeout
 * passes. While SunData is in current-time mode, a Handler loop resets the time every 30 seconds.
 */
package com.tallenor.sunlocator.app.MainActivity2.ui.home;

import dialogs.DatePickerDialog2;
import dialogs.LocationSaveDialog;
import dialogs.TimePickerDialog2;

import pages.PrimaryPageFragment;
import pages.SecondaryPageFragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tallenor.sunlocator.app.HomeViewModel;
import com.tallenor.sunlocator.app.MainActivity2.ChooseFromMapActivity;
import com.tallenor.sunlocator.app.MainActivity2.EnterCoordsDialog;
import com.tallenor.sunlocator.app.MainActivity2.MainActivity2;
import com.tallenor.sunlocator.app.MainActivity2.PositionListActivity;
import com.tallenor.sunlocator.app.MainActivity2.TimezoneListActivity;
import com.tallenor.sunlocator.app.PremiumManager;
import com.tallenor.sunlocator.app.R;
import com.tallenor.sunlocator.app.SunData;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.Arrays;
import java.util.TimeZone;

import static android.app.Activity.RESULT_OK;

/**
 * Implements OnClickListener so that one onClick can dispatch every button by view id, and
 * TransitionListener so that the sheet's progress is tracked in slideOffset.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, MotionLayout.TransitionListener {

    private HomeViewModel viewModel;
    private ViewPager2 viewPager;
    private TextView headerText, coordinatesText, dateText, timezoneText;
    private Button saveButton, nowButton;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * Request codes tell onActivityResult which launched activity is answering, so the three
     * values must stay distinct.
     */
    private int mapRequestCode = 1, positionRequestCode = 21,
            timezoneRequestCode = 22;

    /**
     * The inflated layout root is cast to MotionLayout in several places, so fragment_home must
     * keep a MotionLayout as its root.
     */
    private View rootView = null;

    /**
     * These page instances are built here and handed to the adapter, so resizePager can measure
     * their views directly.
     */
    PrimaryPageFragment firstFragment;
    SecondaryPageFragment secondFragment;

    /**
     * Start time of the current location request, which the location callback compares against
     * GPS_TIMEOUT.
     */
    private long locationRequestTime = 0;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view model is scoped to the activity rather than to this fragment, so anything that
        // asks the same activity's provider gets the same SunData.
        viewModel =
                new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        rootView =
                inflater.inflate(R.layout.fragment_home, container, false);
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        firstFragment = new PrimaryPageFragment();
        secondFragment=new SecondaryPageFragment();

        MotionLayout motionLayout = (MotionLayout) rootView;
        motionLayout.setTransitionListener(this);

        viewPager = rootView.findViewById(R.id.pager);

        // Built with the activity, so the pages are hosted by the activity's fragment manager and
        // lifecycle rather than the fragment's child manager.
        FragmentStateAdapter pagerAdapter = new SunPagerAdapter(getActivity(), firstFragment, secondFragment);

        viewPager.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The pages differ in height, so the pager's height is recomputed whenever the
                // selected page changes.
                resizePager();
            }
        });
        //we set the individual TextViews for later use.
        headerText = rootView.findViewById(R.id.header);
        coordinatesText = rootView.findViewById(R.id.coordinates);
        dateText = rootView.findViewById(R.id.date);
        timezoneText = rootView.findViewById(R.id.timezone);
        saveButton = rootView.findViewById(R.id.addToList);
        nowButton = rootView.findViewById(R.id.nowButton);

        // Tied to the view lifecycle, so the observer goes away with the view; updateSunInfo runs
        // on every SunData change.
        viewModel.getSunData().observe(getViewLifecycleOwner(), this::updateSunInfo);

        locationCallback =
                new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // A null result ends this callback with a message but leaves the updates
                        // running.
                        if (locationResult == null) {
                            showMessage(getString(R.string.could_not_get_location));
                            return;
                        }
                        Location location = locationResult.getLastLocation();
                        // Once GPS_TIMEOUT (5000 ms) has passed since the request, the latest fix
                        // is accepted whatever its accuracy. For example, a 50 m fix arriving at 6
                        // s is taken. The timeout is only checked when a result arrives.
                        if (System.currentTimeMillis() - locationRequestTime >
                                GPS_TIMEOUT) {
                            //we timed out
                            viewModel.setLocation(location.getLatitude(),
                                    location.getLongitude(), location.getAltitude());
                            showLocationSummary();
                            stopLocationUpdates();
                            return;
                        }
                        // Before the timeout, only a fix under 20 m is accepted. A 25 m fix at 3 s
                        // is ignored and updates keep coming.
                        if (location.getAccuracy()<GPS_ACCURACY_MINIMUM){
                            //we've hit the right threshold
                            viewModel.setLocation(location.getLatitude(),
                                    location.getLongitude(), location.getAltitude());
                            showLocationSummary();
                            stopLocationUpdates();
                        }
                    }
                };

        rootView.findViewById(R.id.addToList).setOnClickListener(this);
        rootView.findViewById(R.id.openList).setOnClickListener(this);
        rootView.findViewById(R.id.useCurrentButton).setOnClickListener(this);
        rootView.findViewById(R.id.chooseMapButton).setOnClickListener(this);
        rootView.findViewById(R.id.enterByHandButton).setOnClickListener(this);

        rootView.findViewById(R.id.nowButton).setOnClickListener(this);
        rootView.findViewById(R.id.setTimeButton).setOnClickListener(this);
        rootView.findViewById(R.id.setDateButton).setOnClickListener(this);
        rootView.findViewById(R.id.defaultTimezone).setOnClickListener(this);
        rootView.findViewById(R.id.timezoneNameCard).setOnClickListener(this);

        // The listener set here is replaced further down by toggleSheet, so taps on the handle go
        // to toggleSheet rather than onClick.
        rootView.findViewById(R.id.handle).setOnClickListener(this);
        rootView.findViewById(R.id.header).setOnClickListener(this);
        rootView.findViewById(R.id.date).setOnClickListener(this);


        // Lifting the finger from the now button triggers a click. The touch is consumed, so the
        // normal click path never runs on its own.
        nowButton.setOnTouchListener(this::onButtonTouch);
        // Touches on the root view go to MapSwipeListener, which acts on downward flings depending
        // on slideOffset.
        rootView.findViewById(R.id.root).setOnTouchListener((new MapSwipeListener(this, getContext())));
        rootView.findViewById(R.id.handle).setOnClickListener(this::toggleSheet);

        return rootView;
    }

    /**
     * Calls one of two MotionLayout methods depending on whether the last recorded progress is
     * below 0.5.
     */
    private void toggleSheet(View view) {
        if (slideOffset<0.5) {
            ((MotionLayout) rootView).B0();
        } else {
            ((MotionLayout) rootView).D0();
        }
    }

    // opens the map picker only while no location has been chosen yet
    private void onLocationClick(View view) {
        if (viewModel.getSunData().getValue().hasLocation()) return;
        openMapPicker(view);
    }

    /**
     * Exposes the MotionLayout root to MapSwipeListener.
     */
    View getRootView() {
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending refresh post so the loop stops calling the view model once the view
        // is gone.
        stopRefresh();
    }

    /**
     * Switches between the with-location and no-location layouts, starts or stops the refresh loop
     * to match current-time mode, and rewrites the time zone text. It ends by re-running the
     * progress-dependent text with the stored slideOffset.
     */
    void updateSunInfo(SunData sunData) {

        if (sunData.hasLocation()) {
            coordinatesText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pager).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.setLocToMapHint).setVisibility(View.INVISIBLE);
            if (sunData.getLocationName().isEmpty()) {
                coordinatesText.setText(getString(R.string.longitude) + ": " + String.format("%.4f", sunData.getLongitude()));
            } else {
                coordinatesText.setText(getString(R.string.latitude) + ": " + String.format("%.4f", sunData.getLatitude()) + "\n" +
                        getString(R.string.longitude) + ": " + String.format("%.4f", sunData.getLongitude()));
            }
            saveButton.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.tabLayout).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.pager).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.setLocToMapHint).setVisibility(View.VISIBLE);
            coordinatesText.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        }


        // The refreshScheduled check starts the loop only once. Each run sets the time again,
        // which fires this observer again while the flag is already true.
        if (sunData.isCurrentTime()) {
            nowButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_timer_24, 0, 0, 0);
            nowButton.setPressed(true);
            if (!refreshScheduled) {
                refreshRunnable.run();
            }
        } else {
            nowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            nowButton.setPressed(false);
            // Leaving current-time mode cancels the pending refresh post.
            if (refreshScheduled)
                stopRefresh();
        }

        //updates the timezone
        timezoneText.setText(sunData.getTimeZone().getDisplayName(sunData.getTimeZone().inDaylightTime(sunData.getCalendar().getTime()), TimeZone.LONG)
                + " (" + sunData.getTimeZone().getDisplayName(sunData.getTimeZone().inDaylightTime(sunData.getCalendar().getTime()), TimeZone.SHORT) + ")");

        //refreshes the header and date texts for the current offset


        onTransitionChange(null, 0, 0, slideOffset);

        // The hint only opens the map picker while no location is set; onLocationClick checks
        // that.
        rootView.findViewById(R.id.setLocToMapHint).setOnClickListener(view -> this.onLocationClick(view));
    }

    /**
     * Stores the sheet progress in slideOffset, which toggleSheet, onClick and MapSwipeListener
     * read. updateSunInfo also calls this with a null layout to redraw the header and date for the
     * stored progress.
     */
    @Override
    public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

        slideOffset = progress;
        //this function updates the location and date text, which look different based on offset.
        SunData sunData = viewModel.getSunData().getValue();
        // Above 0.3 the header and date use compact single-line forms: the date gets the short
        // zone name, as in "… (CET)". At 0.3 or below the date may wrap to five lines.
        if (progress > 0.3) {
            //header
            if (sunData.hasLocation()) {
                if (sunData.getLocationName().isEmpty()) {
                    headerText.setText(
                            String.format("%.4f", sunData.getLatitude()) + "/" +
                                    String.format("%.4f", sunData.getLongitude())
                    );
                } else {
                    headerText.setText(sunData.getLocationName());
                }
            }
            //sets the description of the date.
            dateText.setText(SunData.dateFormat.format(sunData.getCalendar().getTime() ) +
                    " (" +
                    sunData.getTimeZone().getDisplayName(sunData.getTimeZone().inDaylightTime(sunData.getCalendar().getTime()), TimeZone.SHORT) + ")");

            dateText.setMaxLines(1);
        } else {
            //header

            if (sunData.hasLocation()) {
                if (sunData.getLocationName().isEmpty()) {
                    headerText.setText(getString(R.string.latitude) + ": " + String.format("%.4f", sunData.getLatitude()));
                } else {
                    headerText.setText(sunData.getLocationName());
                }
            }
            //sets the description of the date.
            dateText.setText(SunData.dateFormat.format(sunData.getCalendar().getTime()));
            dateText.setMaxLines(5);
        }
        // With no location the header is overwritten with a placeholder, whichever branch ran
        // above.
        if (!sunData.hasLocation()) {
            headerText.setText(getString(R.string.no_place_found));
        }
    }

    @Override
    public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
        // Once the sheet settles, the pager's height is matched to the current page again.
        resizePager();
    }

    @Override
    public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

    }

    @Override
    public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

    }


    public void onResetClick(View view) {
        viewModel.setToCurrentTime();
    }

    public void onSaveClick(View view) {
        // Saving is ignored until a location exists.
        if (!viewModel.getSunData().getValue().hasLocation()) return;
        LocationSaveDialog saveDialog = new LocationSaveDialog();
        saveDialog.show(getActivity().getSupportFragmentManager(), "locationSave");

    }

    public void onEnterCoordsClick(View view) {
        EnterCoordsDialog enterCoordsDialog = new EnterCoordsDialog();
        enterCoordsDialog.show(getActivity().getSupportFragmentManager(), "enterCoords");
    }

    public void onDateClick(View view) {
        // The date picker needs premium or an unlock. Otherwise the premium dialog is shown with a
        // tag naming where it was opened from.
        if (!PremiumManager.isPremium()&&!PremiumManager.isUnlocked()){
            PremiumManager.showPremiumDialog(getActivity(), "home-set-date-premium");
        }
        else {
            DatePickerDialog2 datePicker = new DatePickerDialog2();
            datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

    }

    public void onTimeClick(View view) {
        TimePickerDialog2 timePicker = new TimePickerDialog2();
        timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");

    }

    public void onDefaultTimezoneClick(View view) {
        viewModel.setTimeZone(TimeZone.getDefault());
        showMessage(getString(R.string.timezoneUpdated) + ": " + viewModel.getSunData().getValue().getTimeZone().getDisplayName());
    }

    public void onTimezoneClick(View view) {
        Intent intent = new Intent(getContext(), TimezoneListActivity.class);
        startActivityForResult(intent, timezoneRequestCode);
    }

    @SuppressLint({ "InvalidPermissionCheck", "MissingPermission" })
    void onUseLocationClick(View view) {

        // Only works when hosted by MainActivity2, which is given requestCurrentLocation to run
        // through its permission flow.
        if (getActivity() instanceof MainActivity2) {
            ((MainActivity2) getActivity()).withLocationPermission(() -> requestCurrentLocation());
        }
    }


    private void requestCurrentLocation() {
        // With location services off, no request is made and only a message is shown.
        if (!isLocationEnabled3()) {
            showMessage(getString(R.string.could_not_get_location));
            return;
        }
        LocationRequest locationRequest = LocationRequest.create();
        // Updates every 10 s (at most every 5 s) at high accuracy. The callback, not the request,
        // decides when to stop.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // The wait indicator stays up until stopLocationUpdates hides it.
        rootView.findViewById(R.id.pleaseWait).setVisibility(View.VISIBLE);
        // Stamped before the request starts, so the timeout counts from here.
        locationRequestTime = System.currentTimeMillis();
        if (locationClient == null) {
            showMessage(getString(R.string.location_client_unavailable));
        } else {
            locationClient.requestLocationUpdates(
                    locationRequest,
                    locationCallback,
                    Looper.getMainLooper());
        }
    }

    /**
     * Called when the callback accepts a fix and from onPause, so updates do not continue while
     * the fragment is paused.
     */
    void stopLocationUpdates() {
        if (locationClient != null)
            locationClient.removeLocationUpdates(locationCallback);
        rootView.findViewById(R.id.pleaseWait).setVisibility(View.GONE);
    }

    public void openMapPicker(View view) {
        Intent intent = new Intent(getContext(), ChooseFromMapActivity.class);

        // An existing location is sent as "latitude"/"longitude" extras. The result comes back
        // under the different keys "lat" and "long".
        if (viewModel.getSunData().getValue().hasLocation()) {
            intent.putExtra("latitude", viewModel.getSunData().getValue().getLatitude());
            intent.putExtra("longitude", viewModel.getSunData().getValue().getLongitude());
        }

        startActivityForResult(intent, mapRequestCode);
    }

    public void openPositionList(View view) {
        Intent intent = new Intent(getContext(), PositionListActivity.class);
        startActivityForResult(intent, positionRequestCode);
    }


    /**
     * Consumes every touch and turns only ACTION_UP into a click, so a cancelled touch never
     * resets the time.
     */
    boolean onButtonTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) nowButton.performClick();
        return true;

    }

    /**
     * Measures the current page at the pager's exact width with unspecified height to get its
     * natural content height, then sets the pager to that height. A page whose view does not exist
     * yet is skipped. Example: a page measuring 640 px in a 480 px pager makes the pager 640 px.
     * An unchanged height avoids a new layout pass.
     */
    protected void resizePager() {
        View contentChild = null;
        switch (viewPager.getCurrentItem()) {
            case 0:
                contentChild = firstFragment.getView();
                break;
            case 1:
                contentChild = secondFragment.getView();
                break;
        }
        if (contentChild == null) return;
        int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(contentChild.getWidth(), View.MeasureSpec.EXACTLY);
        int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentChild.measure(wMeasureSpec, hMeasureSpec);

        final ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        if (params.height != contentChild.getMeasuredHeight()) {
            params.height = contentChild.getMeasuredHeight();
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * The Snackbar is anchored to the activity's content view and uses the long duration.
     */
    public void showMessage(String message) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        snackbar.R();
    }

    /**
     * Timeout and refresh interval are in milliseconds. The accuracy limit is compared with
     * Location.getAccuracy, which is in metres.
     */
    private static final long GPS_TIMEOUT = 5000;
    private static final float GPS_ACCURACY_MINIMUM = 20;
    private static final long REFRESH_INTERVAL = 30000;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Map picker result: a name plus "lat" and "long" extras.
        if (requestCode == mapRequestCode) {
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                // 1080 is the default for a missing extra and is compared just below, so a missing
                // coordinate leads to the error message.
                double lat = data.getDoubleExtra("lat", 1080);
                double longitude = data.getDoubleExtra("long", 1080);
                if (lat != 1080 && longitude != 1080) {
                    viewModel.setNamedLocation(lat, longitude, name);
                    showLocationSummary();
                } else {
                    showMessage(getString(R.string.could_not_retrieve_position));
                }
            } else {
                //error with the code
                showMessage(getString(R.string.could_not_retrieve_position));
            }
        } else if (requestCode == positionRequestCode) {
            // The position list answers with the same extras and checks as the map picker.
            if (resultCode == RESULT_OK) {
                String name = data.getStringExtra("name");
                double lat = data.getDoubleExtra("lat", 1080);
                double longitude = data.getDoubleExtra("long", 1080);
                if (lat != 1080 && longitude != 1080) {
                    viewModel.setNamedLocation(lat, longitude, name);
                    showLocationSummary();
                } else {
                    showMessage(getString(R.string.could_not_retrieve_position));
                }
            } else {
                //error with the code
                showMessage(getString(R.string.could_not_retrieve_position));
            }
        } else if (requestCode == timezoneRequestCode) {
            if (resultCode == RESULT_OK) {
                // The time zone list answers with a zone id in "timezone-name".
                String ID = data.getStringExtra("timezone-name");
                if (ID == null) {
                    showMessage(getString(R.string.something_went_wrong));
                    return;
                }
                // Unknown ids are dropped silently, because TimeZone.getTimeZone would fall back
                // to GMT instead of failing.
                if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(ID)) {
                    return;
                }
                TimeZone timeZone = TimeZone.getTimeZone(ID);
                viewModel.setTimeZone(timeZone);
                rootView.findViewById(R.id.timezoneNotification).setVisibility(View.INVISIBLE);
                showMessage(getString(R.string.timezoneUpdated) + ": " + timeZone.getDisplayName());
            } else {
                showMessage(getString(R.string.something_went_wrong));
            }
        }
    }


    /**
     * API 28 and up asks LocationManager directly. Older versions read the secure LOCATION_MODE
     * setting and treat a missing value as off.
     */
    boolean isLocationEnabled3() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(this.getContext().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            return mode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * Shows the location name, or the latitude/longitude to four decimals when the name is empty.
     * Shows nothing when there is no location.
     */
    private void showLocationSummary() {
        if (!viewModel.getSunData().getValue().hasLocation()) return;

        showMessage((getString(R.string.selected) + ": "
                + (viewModel.getSunData().getValue().getLocationName().isEmpty() ?
                String.format("%.4f", viewModel.getSunData().getValue().getLatitude())
                        + "/" +
                        String.format("%.4f", viewModel.getSunData().getValue().getLongitude()) :
                viewModel.getSunData().getValue().getLocationName())
        ));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setDateButton:
                onDateClick(view);
                break;
            case R.id.setTimeButton:
                onTimeClick(view);
                break;
            case R.id.enterByHandButton:
                onEnterCoordsClick(view);
                break;
            case R.id.useCurrentButton:
                onUseLocationClick(view);
                break;
            case R.id.openList:
                openPositionList(view);
                break;
            case R.id.defaultTimezone:
                onDefaultTimezoneClick(view);
                break;
            case R.id.timezoneNameCard:
                onTimezoneClick(view);
                break;
            case R.id.chooseMapButton:
                openMapPicker(view);
                break;
            case R.id.nowButton:
                onResetClick(view);
                break;
            case R.id.addToList:
                onSaveClick(view);
                break;
            case R.id.header:
            case R.id.date:
            case R.id.handle:
                // Header, date and handle taps only act when the sheet is past 0.9 progress. They
                // then call a MotionLayout method and scroll the content back to the top.
                if (slideOffset>.9) {
                    ((MotionLayout) rootView).D0();
                    rootView.findViewById(R.id.scrollView).scrollTo(0, 0);
                }
                break;

        }
    }

    /**
     * Builds a custom tab view with an icon background and title for positions 0 and 1. Any other
     * position keeps the default tab view.
     */
    private void configureTab(TabLayout.Tab tab, int position) {
        View tabView;
        View indicator;
        TextView text;
        switch (position) {
            case 0:
                tabView = getLayoutInflater().inflate(R.layout.with_background, null);
                indicator = tabView.findViewById(R.id.pagerIndicator);
                indicator.setBackgroundResource(R.drawable.ic_sunrise_config_color);
                text = tabView.findViewById(R.id.text);
                text.setText(getString(R.string.home_fragment_today));
                tab.setCustomView(tabView);
                break;
            case 1:
                tabView = getLayoutInflater().inflate(R.layout.with_background, null);
                indicator = tabView.findViewById(R.id.pagerIndicator);
                indicator.setBackgroundResource(R.drawable.ic_sunset_config_color);
                text = tabView.findViewById(R.id.text);
                text.setText(getString(R.string.home_fragment_future));
                tab.setCustomView(tabView);
                break;
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has assigned viewPager, which the mediator needs to link the
        // tabs to the pages.
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, this::configureTab
        );
        tabLayoutMediator.attach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location updates and hides the wait indicator whenever the fragment pauses.
        stopLocationUpdates();
    }

    /**
     * Returns the two prebuilt page fragments instead of creating new ones, so HomeFragment's
     * references point at the pages actually shown.
     */
    private static class SunPagerAdapter extends FragmentStateAdapter {
        PrimaryPageFragment firstPage;
        SecondaryPageFragment secondPage;

        public SunPagerAdapter(FragmentActivity fa, PrimaryPageFragment firstPage, SecondaryPageFragment secondPage) {
            super(fa);
            this.firstPage = firstPage;
            this.secondPage = secondPage;
        }

        @Override
        public Fragment createFragment(int position) {
            switch (position) {
                case 0:
                    return firstPage;
                case 1:
                    return secondPage;
            }

            // Fallback for positions past the two pages; getItemCount keeps the pager from asking
            // for them.
            return new Fragment();
        }

        @Override
        public int getItemCount() {
            // Both pages, one for each tab that configureTab sets up.
            return 2;
        }
    }


    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler();
    boolean refreshScheduled = false;
    void stopRefresh(){
        handler.removeCallbacks(refreshRunnable);
        refreshScheduled = false;
    }

    /**
     * Each run sets the time to now and posts itself again after REFRESH_INTERVAL, until
     * stopRefresh removes the post.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Set before setToCurrentTime so that the observer call it triggers sees the loop as
            // already running and does not start a second chain.
            refreshScheduled=true;

            viewModel.setToCurrentTime();

            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
        }
    };
    /**
     * Last sheet progress from onTransitionChange, from 0 to 1, starting at 0.
     */
    float slideOffset = 0;


    /**
     * An inner class, so subclasses must be built through a HomeFragment instance. It feeds
     * touches to a GestureDetector and turns flings into the four swipe hooks, which subclasses
     * override.
     */
    class SwipeListener implements View.OnTouchListener {

        private final GestureDetector gestureDetector;

        public SwipeListener(Context ctx){
            gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
        }

        public void onSwipeDown() {
            throw null;
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public void onSwipeUp() {
        }

        private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Distance in pixels and velocity in pixels per second, both checked by absolute
             * value.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector keep receiving the gesture, so
                // onFling can fire.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The dominant axis decides the direction; equal magnitudes match neither branch.
                // Example: diffX = -150, diffY = 40, velocityX = -300 passes both thresholds, so
                // onSwipeLeft runs and true is returned.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > Math.abs(diffX)) {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // A positive diffY means the finger moved down the screen. Vertical flings
                        // are never reported as consumed.
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                    result = false;
                }

                return result;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result is returned as the touch result, so only horizontal swipes are
            // reported as consumed.
            return gestureDetector.onTouchEvent(event);
        }

    }
}
