package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import com.tallenor.sunlocator.app.CameraActivity.SkyRenderer;

/**
 * A vertical great circle of the sky sphere: through the zenith, the nadir and the horizon at the
 * given azimuth and the one opposite, so one ring marks two azimuth lines.
 */
public class AzimuthRing extends GlShape {
    private final float[] color;

    public AzimuthRing(float azimuth, float[] color) {
        this.color = color;
        float[] vertices = new float[72 * 3];
        for (int i = 0; i < 72; i++) {
            // Altitudes past 90° run down the far side, at the opposite azimuth.
            System.arraycopy(SkyRenderer.toCartesian(azimuth, -90 + i * 5), 0, vertices, i * 3, 3);
        }
        setVertices(vertices);
    }

    public void draw(float[] mvpMatrix) {
        draw(mvpMatrix, color, GLES20.GL_LINE_LOOP);
    }
}
