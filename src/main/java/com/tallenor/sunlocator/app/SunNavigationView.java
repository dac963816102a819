/*
 * A reusable time control: a seek bar plus buttons for the view mode, reset, a date or time
 * picker, and play or pause. bind must come first; it stores the shared SunData model and the
 * listener, keeps a copy of the starting time for reset, and binds the seek bar. Every control
 * changes the model's calendar in place, then refreshes the seek bar and calls
 * listener.onTimeChanged. The mode toggles between minute of day and day of year, and day of year
 * needs premium or an active trial.
 */
package com.tallenor.sunlocator.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tallenor.sunlocator.app.CameraActivity.CameraActivity;
import com.tallenor.sunlocator.app.DayNightActivity.DayNightActivity;
import com.tallenor.sunlocator.app.MainActivity2.MainActivity2;
import com.tallenor.sunlocator.app.MapActivity.MapsActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SunNavigationView extends ConstraintLayout {



    /**
     * Called after each change to the model's time so the host can redraw.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged();
    }

    ImageButton modeButton;
    SunSeekBar2 seekBar;
    ImageButton resetButton;
    ImageButton pickerButton;
    ImageButton playButton;
    /**
     * Copy of the model's calendar taken in bind. Reset restores it, and the seek bar listener
     * hides the reset button while the model equals it.
     */
    GregorianCalendar initialTime = null;



    SunData timeModel;
    OnTimeChangedListener listener;
    /**
     * Created on the construction thread, normally the UI thread, so each animation step runs
     * there.
     */
    Handler handler = new Handler();

    boolean animating = false;

    // Advances the time by one step and schedules itself again
    public Runnable animator = new Runnable() {
        @Override
        public void run() {


            animating = true;
            // Day-of-year mode adds one day per step. Otherwise 2 minutes per step at 40 ms gives
            // 100 minutes per second, or a whole day in 14.4 s.
            if (timeModel.getViewMode() == SunData.ViewMode.DayOfYear) {
                timeModel.getCalendar().add(Calendar.DAY_OF_YEAR, 1);
            } else {
                int dayOfYear = timeModel.getCalendar().get(Calendar.DAY_OF_YEAR);
                timeModel.getCalendar().add(Calendar.MINUTE, 2);

                // Without premium the animation stays on the same day
                if (!PremiumManager.isPremium() &&
                        dayOfYear != timeModel.getCalendar().get(Calendar.DAY_OF_YEAR))
                    timeModel.getCalendar().set(Calendar.DAY_OF_YEAR, dayOfYear);
            }
            seekBar.refresh();
            listener.onTimeChanged();

            // Each step schedules the next, and the loop runs until stopAnimation removes the
            // pending callback.
            handler.postDelayed(animator, 40L);
        }
    };

    private void initViews(){
        inflate(getContext(), R.layout.sun_navigation_view, this);

        modeButton = findViewById(R.id.sun_date_mode_button);
        seekBar = findViewById(R.id.sun_navigation_seek_bar);
        resetButton = findViewById(R.id.sun_date_reset_button);
        pickerButton = findViewById(R.id.sun_date_picker_button);
        playButton = findViewById(R.id.sun_date_play_button);

        modeButton.setImageResource(R.drawable.baseline_hourglass_bottom_24);

        modeButton.setOnClickListener(this::onModeClick);
        resetButton.setOnClickListener(this::onResetClick);
        pickerButton.setOnClickListener(this::onPickerClick);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // b is the seek bar's fromUser flag: only a drag by the user stops the animation.
                if (b) stopAnimation();

                // compareTo compares the two instants, so the button hides only when the time
                // equals the bound starting time exactly.
                if (timeModel.getCalendar().compareTo(initialTime)==0){
                    resetButton.setVisibility(INVISIBLE);
                } else {
                    resetButton.setVisibility(VISIBLE);
                }
                listener.onTimeChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (animating) {
                    stopAnimation();
                    resetButton.setVisibility(View.VISIBLE);
                }
                else {
                    // Calls run directly, so the first step happens at once and later steps follow
                    // every 40 ms.
                    animator.run();
                    playButton.setImageResource(R.drawable.baseline_pause_24);
                }

            }
        });


    }

    /**
     * Toggles the mode. The switch to day of year can be refused by setSelection.
     */
    private void onModeClick(View v){
        if (timeModel.getViewMode() == SunData.ViewMode.DayOfYear)
            setSelection(SunData.ViewMode.MinuteOfDay);
        else
            setSelection(SunData.ViewMode.DayOfYear);
    }
    private void onResetClick(View v){
        stopAnimation();
        // initialTime is null before bind, and then reset only stops the animation and hides the
        // button.
        if (initialTime != null){
            timeModel.getCalendar().setTime(initialTime.getTime());
            seekBar.refresh();
            listener.onTimeChanged();
        }
        resetButton.setVisibility(INVISIBLE);
    }
    /**
     * The picker follows the mode: a date picker for day of year, otherwise a time picker. The
     * context must be an Activity, since the framework fragment manager is used.
     */
    private void onPickerClick(View v) {
        DialogFragment picker;

        if (timeModel.getViewMode() == SunData.ViewMode.DayOfYear){
            picker = new DatePickerFragment(this);
            picker.show((((Activity)getContext()).getFragmentManager()), "datePicker");

        } else {
            picker = new  TimePickerFragment(this);
            picker.show((((Activity)getContext()).getFragmentManager()), "timePicker");
        }

    }

    /**
     * Shows a date dialog that defaults to today's date, not the model's. The picked date goes
     * into the model, and its time of day is kept.
     */
    @SuppressLint("ValidFragment")
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        SunNavigationView owner;

        /**
         * The owner is held by a non-default constructor, so a fragment the system recreates after
         * a configuration change, through the constructor without arguments, has no owner and
         * closes. The lint warning is suppressed for this reason.
         */
        public DatePickerFragment(SunNavigationView owner){
            this.owner = owner;
        }

        public DatePickerFragment(){
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A picker without an owner has no model to write to, so it closes without showing a
            // dialog.
            if (owner == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker gives a zero-based month, the same as Calendar.MONTH, so it is stored as
            // is.
            owner.timeModel.getCalendar().set(Calendar.YEAR, year);
            owner.timeModel.getCalendar().set(Calendar.MONTH, month);
            owner.timeModel.getCalendar().set(Calendar.DAY_OF_MONTH, day);

            owner.seekBar.refresh();
            owner.listener.onTimeChanged();
        }
    }

    /**
     * Shows a time dialog that defaults to the current time in the device's 12- or 24-hour format.
     * It writes only hour and minute, so the date and seconds stay as they are.
     */
    @SuppressLint("ValidFragment")
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        SunNavigationView owner;

        public TimePickerFragment(SunNavigationView owner){
            this.owner = owner;
        }

        /** Used when the system recreates the picker: without an owner it closes. */
        public TimePickerFragment(){
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            owner.timeModel.getCalendar().set(Calendar.HOUR_OF_DAY, hour);
            owner.timeModel.getCalendar().set(Calendar.MINUTE, minute);

            owner.seekBar.refresh();
            owner.listener.onTimeChanged();
        }
    }

    /**
     * Leaves the reset button alone; callers set it when they need to.
     */
    private void stopAnimation(){
        handler.removeCallbacks(animator);
        animating = false;
        playButton.setImageResource(R.drawable.baseline_play_arrow_24);
    }

    /**
     * The seek bar gets the animate flag only with premium.
     */
    public void bind(OnTimeChangedListener listener, SunData timeModel, boolean animate) {
        this.listener = listener;
        this.timeModel = timeModel;
        initialTime = (GregorianCalendar)timeModel.getCalendar().clone();
        seekBar.bind(timeModel, (PremiumManager.isPremium() && animate));
        seekBar.refresh();
    }

    /**
     * Inflates the layout and wires the controls; bind must still be called before any control is
     * used.
     */
    public SunNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }
    /**
     * Casts the context when it is one of the four listed activities and returns null otherwise;
     * setSelection passes the result to the upsell.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof MainActivity2)
            return (MainActivity2)context;
        if (context instanceof DayNightActivity)
            return (DayNightActivity)context;
        if (context instanceof CameraActivity)
            return (CameraActivity)context;
        if (context instanceof MapsActivity)
            return (MapsActivity)context;
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending step, so the handler stops posting once the view has left the
        // window.
        stopAnimation();
    }

    /**
     * Only day of year is gated. Without premium or a trial, the mode stays as it was and an
     * upsell is shown instead.
     */
    protected void setSelection(SunData.ViewMode mode) {

        if ( mode == SunData.ViewMode.DayOfYear )  {
            if (PremiumManager.isPremium() || PremiumManager.isTrialActive()) {
                timeModel.setViewMode(mode);
                seekBar.refresh();
                modeButton.setImageResource(R.drawable.baseline_calendar_month_24);
            } else {
                PremiumManager.showUpsell(getActivity(), "sun-date-selection-premium");
            }
        } else if ( mode == SunData.ViewMode.MinuteOfDay )  {
            timeModel.setViewMode(mode);
            seekBar.refresh();
            modeButton.setImageResource(R.drawable.baseline_hourglass_bottom_24);
        }
        // Runs on every path, so a successful switch refreshes the seek bar twice.
        seekBar.refresh();
    }
}
