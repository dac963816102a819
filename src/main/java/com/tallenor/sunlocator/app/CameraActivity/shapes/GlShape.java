/*
 * The constructor links a flat-colour shader program. Subclasses hand flat x, y, z arrays to
 * setVertices, and draw binds that buffer, the colour and the matrix, then issues one glDrawArrays
 * in the mode the subclass picks. dayPath samples a body's horizontal position over a day for the
 * path shapes.
 */
package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import calendar.seasons.HorizontalPosition;

import com.tallenor.sunlocator.app.CameraActivity.SkyRenderer;
import com.tallenor.sunlocator.app.SkyState.SkyObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * What the sky shapes share: the flat-colour shader program (the same as SunPathOverlay's), a
 * vertex buffer and drawing it. Creating one needs a current GL context.
 */
abstract class GlShape {
    private static final String VERTEX_SHADER_CODE =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";

    private static final String FRAGMENT_SHADER_CODE =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    private final int program;
    private FloatBuffer vertexBuffer;
    private int vertexCount;

    GlShape() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, SkyRenderer.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER_CODE));
        GLES20.glAttachShader(program, SkyRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER_CODE));
        GLES20.glLinkProgram(program);
    }

    /** x, y, z of each vertex in turn. */
    void setVertices(float[] vertices) {
        // The buffer is direct and in native byte order, with 4 bytes per float, because
        // GLES20.glVertexAttribPointer reads a Buffer argument only if it is direct.
        ByteBuffer bytes = ByteBuffer.allocateDirect(vertices.length * 4);
        bytes.order(ByteOrder.nativeOrder());
        vertexBuffer = bytes.asFloatBuffer();
        vertexBuffer.put(vertices);
        // Rewinding to 0 makes drawing start at the first vertex rather than after the last one
        // put.
        vertexBuffer.position(0);
        // Integer division, so trailing values that do not make a whole vertex are not drawn.
        vertexCount = vertices.length / 3;
    }

    void draw(float[] mvpMatrix, float[] color, int mode) {
        // Nothing is drawn until setVertices has run at least once.
        if (vertexBuffer == null) return;
        GLES20.glUseProgram(program);
        int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Three floats per vertex with a 12-byte stride, matching the layout setVertices stores.
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
        GLES20.glLineWidth(3.0f);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "vColor"), 1, color, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glDrawArrays(mode, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(positionHandle);
    }

    /** The body's places on the sky sphere every 15 minutes of the day, from local midnight. */
    static float[] dayPath(GregorianCalendar day, SkyObject body, double latitude, double longitude) {
        GregorianCalendar time = (GregorianCalendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        // 97 samples cover 0:00 through 24:00 inclusive at 15-minute steps (96 × 15 = 1440
        // minutes), so the strip ends at the next midnight.
        float[] vertices = new float[97 * 3];
        for (int i = 0; i < 97; i++) {
            HorizontalPosition position = SkyRenderer.bodyPosition(time, latitude, longitude, body);
            float[] v = SkyRenderer.toCartesian((float) position.getAzimuth(), (float) position.getAltitude());
            System.arraycopy(v, 0, vertices, i * 3, 3);
            time.add(Calendar.MINUTE, 15);
        }
        return vertices;
    }
}
