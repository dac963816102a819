/*
 * Builds a small moon picture for a phase: the full-moon drawable scaled to a square, with a
 * translucent black shadow painted row by row over the unlit part. The result is then rotated near
 * the equator or mirrored in the south.
 */
package com.tallenor.sunlocator.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.tallenor.sunlocator.lite.R;

public class MoonPhaseRenderer {

    /**
     * Draws the moon image with a translucent shadow for the unlit part and returns a new bitmap
     * of resolution×resolution pixels. phase is in -1..1.
     */
    public static Bitmap renderMoonPhase(Context context, double phase, double latitude, int resolution){
        Bitmap full = BitmapFactory.decodeResource(context.getResources(), R.drawable.moon_full);
        full = Bitmap.createScaledBitmap(full, resolution, resolution, false);

        // Maps the phase to a 0..1 position: phase 0 gives 0 (whole disc shaded), ±1 give 0.5 (no
        // shade), 0.5 gives 0.25 and -0.5 gives 0.75.
        double sideways = (phase + 1.0) / 2.0 + 0.5;
        double rendered = sideways % 1; // between 0 and 1

        Bitmap moonEclipse = Bitmap.createBitmap(resolution, resolution, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(moonEclipse);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(140, 0, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);

        int s = resolution / 2;
        canvas.drawBitmap(full, 0, 0, null);

        // For each row offset l from the centre, wl is the half-width of the disc on that row.
        // With resolution 100 (s 50) and rendered 0.25, row 0 has wl 50 and ir 0, so the shade
        // spans x 0..50, the left half.
        for(int l=0; l <= s; l++){
            int wl = (int) Math.sqrt(s*s - l*l);
            int ls = wl*2;
            int il;
            int ir;
            if(rendered < 0.5){
                // shift left
                il = -wl;
                ir = (int)(ls - ((2.0 * rendered)*ls) - wl);
            } else {
                // shift right
                il = wl;
                ir = (int)(wl - (2.0 * rendered * ls) + ls);
            }

            canvas.drawRect(il + s, s - l, ir + s, s - l + 1, paint);        // top half
            canvas.drawRect(il + s, s + l, ir + s, s + l + 1, paint);        // bottom half
        }

        Matrix matrix;
        // A latitude magnitude below 7 rotates the image a quarter turn counterclockwise; -7 and
        // further south mirror it left to right; 7 and further north keep it as drawn.
        if( Math.abs(latitude) < 7){
            // near the equator
            matrix = new Matrix();
            matrix.postRotate(-90);
            moonEclipse = Bitmap.createBitmap(moonEclipse, 0, 0, moonEclipse.getWidth(), moonEclipse.getHeight(), matrix, true);
        } else if (latitude < 0) {
            matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            moonEclipse = Bitmap.createBitmap(moonEclipse, 0, 0, moonEclipse.getWidth(), moonEclipse.getHeight(), matrix, true);
        }


        return moonEclipse;
    }
}
