/*
 * Draws a day/night world map for a given instant. The constructor loads the map and sun icon and
 * creates the RenderScript context, script and input allocation once. render() computes the Sun's
 * right ascension, declination and sidereal angle, feeds them to ShadeScript to shade the map,
 * draws the result over a copy of the map and places the sun icon from the hour angle and
 * declination. release() frees the RenderScript objects, so render cannot be used after it.
 */
package com.tallenor.sunlocator.app.DayNightActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import calendar.seasons.JulianDate;
import calendar.seasons.TimeOfDay;

import com.tallenor.sunlocator.app.ShadeScript;
import com.tallenor.sunlocator.lite.R;

import java.util.GregorianCalendar;

public class SunMapRenderer {


    Bitmap mapBitmap;
    Drawable sunIcon;
    RenderScript renderScript;
    ShadeScript script;
    Allocation inputAllocation;
    int mapWidth,mapHeight;
    int iconSize;



    public SunMapRenderer(Context context) {
        mapBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_of_the_world);
        sunIcon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_sun, null);
        mapWidth = mapBitmap.getWidth();
        mapHeight = mapBitmap.getHeight();
        // The icon's side is a fifth of the map height.
        iconSize = mapHeight/5;


        /* Set up the RenderScript load scripts. */

        renderScript = RenderScript.create(context, RenderScript.ContextType.NORMAL);
        script = new ShadeScript(renderScript);
        // Built once from the map and reused as the shading input by every render.
        inputAllocation = Allocation.createFromBitmap(renderScript, mapBitmap);
    }

    private static class SunAngles {
        /**
         * All three angles are in radians, as computeSunAngles fills them.
         */
        double rightAscension,declination,siderealAngle;
        public SunAngles(double ra,double dec,double gmst)
        {
            rightAscension = ra;
            declination = dec;
            siderealAngle = gmst;
        }
    }

    /**
     * Approximate solar right ascension, declination and sidereal angle for the given date, in radians.
     */
    public static SunAngles computeSunAngles(GregorianCalendar date)
    {
        double seconds = TimeOfDay.secondsOfDay(date);
        double d = JulianDate.daysSinceJ2000(date);
        // t is the days since J2000 plus the seconds of day scaled by 1.1574e-05; every angle
        // below is computed from t.
        double t = seconds * 1.1574e-05 + d;

        double M = 0.0172019715 * t;

        double eclipticLong = 0.01720279216 * t + -1.388803 + Math.sin(M - 0.06172) * 0.033366
                + Math.sin(M * 2.0 - 0.1163) * 0.000353;

        /* Compute RA and Dec */
        double sinLong = Math.sin(eclipticLong);
        double cosLong = Math.cos(eclipticLong);
        double sinObliquity = Math.sin(0.4089567 - t * 6.19e-09);
        // The square root is the cosine of the obliquity, and atan2 yields a value in (-π, π],
        // which is then moved into [0, 2π).
        double RA = Math.atan2(Math.sqrt(1.0 - sinObliquity * sinObliquity) * sinLong, cosLong);
        if (RA < 0.0)
            RA += Math.PI*2;
        // The declination comes from asin, so it lies in [-π/2, π/2].
        double Dec = Math.asin(sinLong * sinObliquity);

        // Greenwich sidereal angle at the instant t, so it turns with the time of day. This angle
        // grows without bound, so the renderer reduces the difference itself.
        double gmst0 = t * 6.300388099 + 1.7528311;

        SunAngles result = new SunAngles(RA,Dec,gmst0);

        return result;


    }

    /**
     * DayNightActivity calls this once: from onDestroy, or from a RenderTask that finishes after
     * the activity is destroyed.
     */
    public void release() {
        /* Dispose of any allocations and contexts. */
        inputAllocation.destroy();
        script.destroy();
        renderScript.destroy();
    }

    public Bitmap render(GregorianCalendar date) {

        SunAngles sunAngle = computeSunAngles(date);

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = Bitmap.createBitmap(mapBitmap.getWidth(), mapBitmap.getHeight(), config);
        /* Create an allocation to hold the result. */
        Allocation out = Allocation.createFromBitmap(renderScript, bitmap);

        /* Set up the script's inputs */
        script.setRightAscension((float) sunAngle.rightAscension);
        script.setDeclination((float) sunAngle.declination);
        script.setSiderealAngle((float) sunAngle.siderealAngle);
        script.setHeight(mapHeight);
        script.setWidth(mapWidth);
        // finish blocks until the kernel is done, so copyTo reads complete output.
        script.shade(inputAllocation, out);

        /* Wait for the script to finish its work. */
        renderScript.finish();


        /* Copy the data out of the output allocation into the bitmap */
        out.copyTo(bitmap);


        // The shaded bitmap is drawn onto a mutable copy, which leaves mapBitmap unchanged for the
        // next render.
        Bitmap workingBitmap = mapBitmap.copy(mapBitmap.getConfig(), true);
        Canvas canvas = new Canvas(workingBitmap);
        canvas.drawBitmap(bitmap,new Matrix(), null);

        /* draw sun icon.
         */


        double hourAngle=sunAngle.siderealAngle-sunAngle.rightAscension;
        // Reduces the hour angle to [-π, π); for example, 7 gives (7+π)%2π−π ≈ 0.717. Java's %
        // keeps the sign of a negative input, so -5 gives -5.0, and the next step adds 2π to make
        // it ≈ 1.283.
        hourAngle=(hourAngle+Math.PI)%(Math.PI*2)-Math.PI;
        if (hourAngle < (-Math.PI))
            hourAngle+=Math.PI*2;

        // Hour angle 0 maps to the middle, π to the left edge and -π to the right; declination π/2
        // maps to the top. For example, width 1000 and hour angle π/2 give x = 250.
        int iconX= mapWidth/2 - (int)(hourAngle/Math.PI*mapWidth/2);
        int iconY= mapHeight/2 - (int) (sunAngle.declination/(Math.PI/2)*mapHeight/2);

        sunIcon.setBounds(iconX-iconSize/2,iconY-iconSize/2,iconX+iconSize/2,iconY+iconSize/2);
        sunIcon.draw(canvas);
        // An icon that crosses the left edge is drawn again one map width to the right; for
        // example, width 1000, size 100 and iconX 20 give bounds -30..70 and 970..1070.
        if (iconX-iconSize/2<0) {
            sunIcon.setBounds(mapWidth+iconX-iconSize/2,iconY-iconSize/2,mapWidth+iconX+iconSize/2,iconY+iconSize/2);
            sunIcon.draw(canvas);
            System.out.println("bla");

        }
        else if (iconX+iconSize/2>mapWidth) {
            // wrappedLeft equals iconX − width − size/2, the first bounds shifted one map width
            // left; for example, iconX 980 gives -70..30.
            int wrappedLeft = -(mapWidth-iconX)-iconSize/2;
            sunIcon.setBounds(wrappedLeft,iconY-iconSize/2,wrappedLeft+iconSize,iconY+iconSize/2);
            sunIcon.draw(canvas);
            System.out.println("bli"+wrappedLeft);
        }


        /* clean up. */
        out.destroy();
        // The output allocation is destroyed on every render, while inputAllocation is kept until
        // release.
        return workingBitmap;

    }


}
