/*
 * Keeps one day's path of the selected body as a 97-point line strip, drawn in the sun or the moon
 * colour. The vertices are fixed when computePath runs. isSameDay lets a caller check whether the
 * stored day still matches a new date before it recomputes.
 */
package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import com.tallenor.sunlocator.app.SkyState.SkyObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The selected body's path across the sky over the day of the given date.
 */
public class BodyTrack extends GlShape {
    private static final float[] SUN_COLOR = {1f, 0.6f, 0f, 1f};
    private static final float[] MOON_COLOR = {0.3f, 0.6f, 1f, 1f};

    private final double latitude;
    private final double longitude;
    private SkyObject body;
    private GregorianCalendar date;

    public BodyTrack(GregorianCalendar date, SkyObject body, double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.body = body;
        computePath(date);
    }

    public void computePath(GregorianCalendar date) {
        // A copy is stored so that later changes to the caller's calendar cannot shift the day
        // that isSameDay compares against.
        this.date = (GregorianCalendar) date.clone();
        setVertices(dayPath(date, body, latitude, longitude));
    }

    /**
     * Only the colour follows the new body; the vertices stay those of the old body until
     * computePath runs again.
     */
    public void setBody(SkyObject body) {
        this.body = body;
    }

    public boolean isSameDay(GregorianCalendar other) {
        return other != null && other.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                && other.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR);
    }

    public void draw(float[] mvpMatrix) {
        draw(mvpMatrix, body == SkyObject.Sun ? SUN_COLOR : MOON_COLOR, GLES20.GL_LINE_STRIP);
    }
}
