package com.tallenor.sunlocator.app;

import android.graphics.Color;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

/**
 * The day/night kernel, written in Java: for each pixel of an equirectangular world map it gives
 * a shade to lay over the map, transparent where the sun is up, translucent dark at night and
 * graded through twilight (0° to -18° solar altitude).
 */
public class ShadeScript {
    private static final int NIGHT_ALPHA = 160;
    private static final double TWILIGHT_DEPTH = Math.toRadians(18);

    private float rightAscension;
    private float declination;
    private float siderealAngle;
    private int width;
    private int height;

    public ShadeScript(RenderScript renderScript) {
    }

    /** The sun's right ascension in radians. */
    public void setRightAscension(float rightAscension) {
        this.rightAscension = rightAscension;
    }

    /** The sun's declination in radians. */
    public void setDeclination(float declination) {
        this.declination = declination;
    }

    /** Greenwich sidereal angle in radians. */
    public void setSiderealAngle(float siderealAngle) {
        this.siderealAngle = siderealAngle;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void shade(Allocation in, Allocation out) {
        int[] pixels = new int[width * height];
        double sinDec = Math.sin(declination);
        double cosDec = Math.cos(declination);
        for (int y = 0; y < height; y++) {
            double lat = Math.PI / 2 - (y + 0.5) / height * Math.PI;
            double sinLat = Math.sin(lat);
            double cosLat = Math.cos(lat);
            for (int x = 0; x < width; x++) {
                double lon = (x + 0.5) / width * 2 * Math.PI - Math.PI;
                double hourAngle = siderealAngle + lon - rightAscension;
                double altitude = Math.asin(sinLat * sinDec + cosLat * cosDec * Math.cos(hourAngle));
                double darkness = Math.max(0, Math.min(1, -altitude / TWILIGHT_DEPTH));
                pixels[y * width + x] = Color.argb((int) Math.round(NIGHT_ALPHA * darkness), 0, 0, 0);
            }
        }
        out.copyFrom(pixels);
    }

    public void destroy() {
    }
}
