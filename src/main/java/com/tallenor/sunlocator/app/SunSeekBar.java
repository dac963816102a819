/*
 * A seek bar whose 0..1000 progress stands for a minute of the day or a day of the year, depending
 * on the SkyState time mode, and which draws hour or month marks along its track. setStatus has to
 * be called before refreshProgress, getDate or drawing, since each of them reads the SkyState.
 * getDate turns the current progress back into a calendar built from the state's date, which the
 * activity then stores.
 */
package com.tallenor.sunlocator.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.core.content.res.ResourcesCompat;

import com.tallenor.sunlocator.lite.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SunSeekBar extends SeekBar {
    int textSize;
    SkyState status;
    public void setup(){
        // A range of 1000 steps; toProgress and toCalendar scale to and from it.
        this.setMax(1000);

        Typeface lato = ResourcesCompat.getFont(this.getContext(), R.font.lato);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTypeface(lato);
        this.paint.setColor(Color.BLACK);
        this.paint.setStyle(Paint.Style.FILL);
        // Label size of 12 dp, converted to pixels for this screen.
        this.textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics());
        this.paint.setTextSize(this.textSize);

        // Starting calendar that onDraw moves month by month to place the month marks.
        this.calendar = new GregorianCalendar();
        this.calendar.set(Calendar.DAY_OF_YEAR, 1);
        this.calendar.set(Calendar.HOUR, 0);
        this.calendar.set(Calendar.MINUTE, 0);
    }

    public SunSeekBar(Context context) {
        super(context);
        this.setup();
    }

    public SunSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup();
    }

    public SunSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setup();
    }

    private static int toProgress(GregorianCalendar calendar, SkyState.TimeMode tm){
        if(tm == SkyState.TimeMode.MinuteOfDay){
            // Minutes since midnight over 1439: 12:00 is 720/1439×1000 = 500.3, giving 500. For
            // days, the day of year minus one over 364: day 183 gives 500, while day 366 gives
            // 1003, which setProgress caps at the maximum.
            return Math.round( ( ( (float)(calendar.get(Calendar.HOUR_OF_DAY)*60) + (float)calendar.get(Calendar.MINUTE) ) / 1439f ) * 1000f ) ;
        } else if(tm == SkyState.TimeMode.DayOfYear){
            return Math.round( ( ( (float)(calendar.get(Calendar.DAY_OF_YEAR)-1) ) / 364f ) * 1000f ) ;
        } else {
            // With no time mode this returns -1, which setProgress raises to 0.
            return -1;
        }
    }

    private static GregorianCalendar toCalendar(int progress, SkyState.TimeMode tm, GregorianCalendar date){
        // Works on a copy, so the state's date only changes when the caller stores the result;
        // fields other than hour and minute, or the day of year, keep their values. Progress 500
        // gives 720 minutes, 12:00; progress 1000 gives day 365, so day 366 is never produced.
        GregorianCalendar retval = (GregorianCalendar) date.clone();
        if(tm == SkyState.TimeMode.MinuteOfDay){
            int totalminutes = Math.round(((float)progress / 1000f) * 1439f);
            int hour = totalminutes / 60;
            int minute = totalminutes % 60;
            retval.set(Calendar.HOUR_OF_DAY, hour);
            retval.set(Calendar.MINUTE, minute);
        } else if(tm == SkyState.TimeMode.DayOfYear){
            int day = Math.round(((float)progress * 364f / 1000f)) + 1;
            retval.set(Calendar.DAY_OF_YEAR, day);
        }
        return retval;
    }

    public void refreshProgress(){
        this.setProgress(SunSeekBar.toProgress(this.status.getDate(), this.status.getTimeMode()));
    }

    public void setDate(GregorianCalendar date){
    }

    public GregorianCalendar getDate(){
        return SunSeekBar.toCalendar( this.getProgress(), this.status.getTimeMode(), this.status.getDate() );
    }

    GregorianCalendar calendar;
    Paint paint;

    public void setStatus(SkyState status){
        this.status = status;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = this.getWidth();
        float height = this.getHeight();

        float paddingLeft = this.getPaddingLeft();
        float paddingRight = this.getPaddingRight();
        float paddingTop = this.getPaddingTop();
        float paddingBottom = this.getPaddingBottom();
        float centerY = paddingTop + (height - paddingTop - paddingBottom) / 2;

        SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM");

        float areaWidth = width - paddingLeft - paddingRight;

        if(this.status.getTimeMode() == SkyState.TimeMode.DayOfYear){
            for(int m= 0; m< 12; m++){
                calendar.set(Calendar.MONTH, m);
                // Each month mark sits where toProgress places the calendar after it is moved to
                // that month.
                float x = ( (float) SunSeekBar.toProgress( calendar, SkyState.TimeMode.DayOfYear ) / 1000f ) * areaWidth + paddingLeft;
                canvas.drawCircle( x, centerY, 5, paint);
                // Labels alternate, above the track for even months and below it for odd ones, so
                // neighbouring labels do not overlap.
                float labelTop = (m % 2 == 0) ? centerY - 6 : centerY + textSize + 2;
                String monthName = monthNameFormat.format(calendar.getTime());
                canvas.drawText(monthName, x + 2, labelTop, paint);
            }
        } else {
            for(int m = 0; m < 25; m++){
                // 25 marks at equal 1/24 steps of the track, one per hour boundary, with midnight
                // at both ends.
                float x = ( (float) m / 24f ) * areaWidth + paddingLeft;
                canvas.drawCircle( x, centerY, 5, paint);
                float labelTop = (m % 2 == 0) ? centerY - 12 : centerY + textSize + 6;
                // Every third hour gets a larger dot and a label, except the closing midnight. (m
                // + 11) % 12 + 1 gives 12am for 0, 3am for 3, 12pm for 12 and 3pm for 15. Hours 0,
                // 6, 12 and 18 are labelled above the track, and 3, 9, 15 and 21 below it.
                if(m % 3 == 0){
                    canvas.drawCircle( x, centerY, 8, paint);
                    if(m != 24) {
                        String hourName = Integer.toString((m + 11) % 12 + 1) + ( m < 12 ? "am" : "pm");
                        canvas.drawText(hourName, x - 15, labelTop, paint);
                    }
                }
            }
        }
    }

}
