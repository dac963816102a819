/*
 * Holds the mutable state one camera screen works from: position, altitude, date, the chosen sun
 * or moon, and the seek bar's time mode. CameraActivity, its listeners and SunSeekBar read and
 * write the same instance.
 */
package com.tallenor.sunlocator.app;

import com.google.android.gms.maps.model.LatLng;

import java.util.GregorianCalendar;

public class SkyState {
    public enum SkyObject {
        Sun,
        Moon
    }

    public enum TimeMode {
        MinuteOfDay,
        DayOfYear
    }

    double latitude = 0;
    double longitude = 0;
    double altitude = 0;
    SkyObject skyObject = null;
    TimeMode timeMode = null;
    /**
     * The calendar is stored and returned as the same object, so changing a calendar obtained from
     * getDate changes this state.
     */
    GregorianCalendar date = null;

    public SkyState(double latitude, double longitude, double altitude, GregorianCalendar date, SkyObject skyObject, TimeMode timeMode){
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.date = date;
        this.skyObject = skyObject;
        this.timeMode = timeMode;
    }

    public double getAltitude(){
        return this.altitude;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public void setTimeMode(TimeMode timeMode){
        this.timeMode = timeMode;
    }

    public void setSkyObject(SkyObject so){
        this.skyObject = so;
    }

    public void setDate(GregorianCalendar date){
        this.date = date;
    }

    public TimeMode getTimeMode(){
        return this.timeMode;
    }

    public void setLongitude(double l){
        this.longitude = l;
    }

    public GregorianCalendar getDate(){
        return this.date;
    }

    /**
     * A new LatLng is made on each call.
     */
    public LatLng getLatLng(){
        return new LatLng(this.latitude, this.longitude);
    }
    public double getLatitude(){
        return this.latitude;
    }
    public double getLongitude(){
        return this.longitude;
    }

    public SkyObject getSkyObject(){
        return this.skyObject;
    }
}
