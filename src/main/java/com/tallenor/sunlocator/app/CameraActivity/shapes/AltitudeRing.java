/*
 * Builds a closed loop of 72 points at one altitude, at azimuths 0, 5, … 355, and draws it in one
 * colour through the shared GlShape program.
 */
package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import com.tallenor.sunlocator.app.CameraActivity.SkyRenderer;

/**
 * A circle of equal altitude around the sky sphere.
 */
public class AltitudeRing extends GlShape {
    private final float[] color;

    public AltitudeRing(float altitude, float[] color) {
        this.color = color;
        float[] vertices = new float[72 * 3];
        for (int i = 0; i < 72; i++) {
            System.arraycopy(SkyRenderer.toCartesian(i * 5, altitude), 0, vertices, i * 3, 3);
        }
        setVertices(vertices);
    }

    public void draw(float[] mvpMatrix) {
        // GL_LINE_LOOP joins the last point back to the first, closing the gap from 355 to 0.
        draw(mvpMatrix, color, GLES20.GL_LINE_LOOP);
    }
}
