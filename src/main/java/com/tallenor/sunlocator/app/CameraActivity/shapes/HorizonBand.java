package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import com.tallenor.sunlocator.app.CameraActivity.SkyRenderer;

/**
 * The horizon: a filled white band around the sky sphere, half a degree wide either side of
 * altitude 0.
 */
public class HorizonBand extends GlShape {
    private static final float[] COLOR = {1f, 1f, 1f, 1f};

    public HorizonBand() {
        float[] vertices = new float[73 * 2 * 3];
        for (int i = 0; i <= 72; i++) {
            System.arraycopy(SkyRenderer.toCartesian(i * 5, 0.5f), 0, vertices, i * 6, 3);
            System.arraycopy(SkyRenderer.toCartesian(i * 5, -0.5f), 0, vertices, i * 6 + 3, 3);
        }
        setVertices(vertices);
    }

    public void draw(float[] mvpMatrix) {
        draw(mvpMatrix, COLOR, GLES20.GL_TRIANGLE_STRIP);
    }
}
