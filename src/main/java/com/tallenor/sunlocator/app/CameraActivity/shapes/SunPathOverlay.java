package com.tallenor.sunlocator.app.CameraActivity.shapes;

import android.opengl.GLES20;

import calendar.seasons.HorizontalPosition;
import calendar.seasons.SeasonDates;

import com.tallenor.sunlocator.app.CameraActivity.SkyRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SunPathOverlay {


    /**
     * Room for 25 path points of x, y, z; only the first 24 are drawn, since the loop closes
     * itself back to the start.
     */
    private float[] vertices = new float[25 * 3];
    private FloatBuffer vertexBuffer;

    private int mProgram;

    private int mPositionHandle,mColorHandle,mMVPMatrixHandle;
    // Set color with red, green, blue and alpha (opacity) values
    float[] mColor;
    GregorianCalendar date;
    com.tallenor.sunlocator.app.SkyState.SkyObject body;

    double latitude,longitude;

    private final String vertexShaderCode =
            // This matrix member variable provides a hook to manipulate
            // the coordinates of the objects that use this vertex shader
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "void main() {" +
                    // the matrix must be included as a modifier of gl_Position
                    // Note that the uMVPMatrix factor *must be first* in order
                    // for the matrix multiplication product to be correct.
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
                    "uniform vec4 vColor;" +
                    "void main() {" +
                    "  gl_FragColor = vColor;" +
                    "}";

    /**
     * Fields used by update() must be set before it runs, because update() reads latitude and
     * longitude to place the path. This needs a current GL context, since it creates shaders and a
     * program.
     */
    public SunPathOverlay(GregorianCalendar date_,com.tallenor.sunlocator.app.SkyState.SkyObject body_,double latitude_,double longitude_) {
        latitude = latitude_;
        longitude = longitude_;
        body = body_;
        update(date_);

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        // create empty OpenGL ES Program
        mProgram = GLES20.glCreateProgram();

        // add the vertex shader to program
        GLES20.glAttachShader(mProgram, vertexShader);

        // add the fragment shader to program
        GLES20.glAttachShader(mProgram, fragmentShader);

        // creates OpenGL ES program executables
        GLES20.glLinkProgram(mProgram);
    }

    /**
     * Compile status is never checked here; a shader that fails to compile still returns its
     * handle and only shows up later when the program links or draws.
     */
    public int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        return shader;
    }

    public void setBody(com.tallenor.sunlocator.app.SkyState.SkyObject body_) {
        body = body_;
    }

    public void draw(float[] mvpMatrix)
    {
        // Nothing is drawn until update() has found a season date, and only while the Sun is the
        // selected body.
        if (date == null) return;
        if (body != com.tallenor.sunlocator.app.SkyState.SkyObject.Sun) return;
        if (vertexBuffer == null ) return;

        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);

        // get handle to vertex shader's vPosition member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the path vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the path coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, 3,
                GLES20.GL_FLOAT, false,
                3 * 4, vertexBuffer);

        // Set the line width
        GLES20.glLineWidth(5.0f);


        // get handle to fragment shader's vColor member
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");

        // Set color for drawing the line
        GLES20.glUniform4fv(mColorHandle, 1, mColor, 0);

        // get handle to shape's transformation matrix
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Draw the path as a line loop
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 24);

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);

    }

    /**
     * Only the year is compared, which lets a caller skip update() while it stays within the same
     * year. False if either date is missing.
     */
    public boolean isSameYear(GregorianCalendar date_)
    {
        if (date==null||date_==null) return false;
        return (date_.get(Calendar.YEAR) == date.get(Calendar.YEAR));
    }

    /**
     * Rebuilds the path for the winter solstice of the given year, one point per hour from
     * local midnight. If no such date is found, date stays null and draw() skips the path.
     */
    public void update(GregorianCalendar date_)
    {
        date = SeasonDates.winterSolstice(date_.get(Calendar.YEAR),latitude,date_.getTimeZone());
      if (date==null) return;
        //noinspection MagicConstant
        date.set(Calendar.HOUR_OF_DAY, 0);
        //noinspection MagicConstant
        date.set(Calendar.MINUTE, 0);

        // compute vertex coordinates

        GregorianCalendar current = (GregorianCalendar)date.clone();
        // 25 samples run from 00:00 through 24:00, so sample 24 lands on the next midnight.
        for (int i=0;i<25;i++) {
            HorizontalPosition position = SkyRenderer.bodyPosition(current, latitude,longitude,com.tallenor.sunlocator.app.SkyState.SkyObject.Sun);
            float[] v = SkyRenderer.toCartesian((float) position.getAzimuth(),(float)position.getAltitude());
            for (int j=0;j<3;j++)
                vertices[i * 3 + j] = v[j];
            // The clone is advanced, not date itself, so date keeps pointing at midnight for
            // isSameYear.
            current.add(Calendar.HOUR,1);

        }

        // A direct buffer in native byte order is what glVertexAttribPointer reads from. It is
        // rebuilt on every update rather than reused.
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                vertices.length * 4);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(vertices);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);


        // The colour is set only here, so draw() depends on update() having run at least once.
        mColor = new float[] { 0.63f, 0.57f, 0.22f, 1.0f };

    }
}
