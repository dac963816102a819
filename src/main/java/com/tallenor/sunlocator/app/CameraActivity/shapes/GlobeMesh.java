/*
 * Builds a sphere of the given radius as a plain triangle list, two triangles for each
 * latitude-longitude cell, and draws it with GL_TRIANGLES in a colour the caller supplies.
 */
package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

/**
 * A solid sphere around the origin, made of 4·detail bands of 8·detail quads each; translated to
 * a body's place it draws the sun or moon disc.
 */
public class GlobeMesh extends GlShape {

    public GlobeMesh(int detail, float radius) {
        int bands = 4 * detail;
        int segments = 8 * detail;
        // Each cell emits 6 vertices of 3 floats each. Detail 1 gives 4 × 8 = 32 cells, so 192
        // vertices and 576 floats.
        float[] vertices = new float[bands * segments * 6 * 3];
        int n = 0;
        for (int band = 0; band < bands; band++) {
            // Band edges run from -π/2 at the first band to π/2 after the last, and segment edges
            // run from 0 to 2π.
            double lat0 = Math.PI * band / bands - Math.PI / 2;
            double lat1 = Math.PI * (band + 1) / bands - Math.PI / 2;
            for (int segment = 0; segment < segments; segment++) {
                double lon0 = 2 * Math.PI * segment / segments;
                double lon1 = 2 * Math.PI * (segment + 1) / segments;
                // The two triangles share the diagonal from (lat0, lon0) to (lat1, lon1), so
                // together they fill the cell.
                double[][] quad = {{lat0, lon0}, {lat1, lon0}, {lat1, lon1}, {lat0, lon0}, {lat1, lon1}, {lat0, lon1}};
                for (double[] corner : quad) {
                    vertices[n++] = (float) (radius * Math.cos(corner[0]) * Math.cos(corner[1]));
                    vertices[n++] = (float) (radius * Math.cos(corner[0]) * Math.sin(corner[1]));
                    vertices[n++] = (float) (radius * Math.sin(corner[0]));
                }
            }
        }
        setVertices(vertices);
    }

    public void draw(float[] mvpMatrix, float[] color) {
        draw(mvpMatrix, color, GLES20.GL_TRIANGLES);
    }
}
