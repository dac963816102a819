package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import calendar.seasons.SeasonDates;

import com.tallenor.sunlocator.app.SkyState.SkyObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The sun's path on the summer solstice of the date's year, the highest of the year; the
 * counterpart of SunPathOverlay's winter path. Drawn only while the sun is the selected body.
 */
public class SunArc extends GlShape {
    private static final float[] COLOR = {0.9f, 0.3f, 0.1f, 1f};

    private final double latitude;
    private final double longitude;
    private SkyObject body;
    private GregorianCalendar solstice;

    public SunArc(GregorianCalendar date, SkyObject body, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.body = body;
        computePath(date);
    }

    public void computePath(GregorianCalendar date) {
        solstice = SeasonDates.summerSolstice(date.get(Calendar.YEAR), latitude, date.getTimeZone());
        setVertices(dayPath(solstice, SkyObject.Sun, latitude, longitude));
    }

    public void setBody(SkyObject body) {
        this.body = body;
    }

    public boolean isSameYear(GregorianCalendar other) {
        return other != null && other.get(Calendar.YEAR) == solstice.get(Calendar.YEAR);
    }

    public void draw(float[] mvpMatrix) {
        if (body == SkyObject.Sun) draw(mvpMatrix, COLOR, GLES20.GL_LINE_STRIP);
    }
}
