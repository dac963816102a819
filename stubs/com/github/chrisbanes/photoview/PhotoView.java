/*
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (not served by a registry here): an
 * ImageView that shows its image fitted to the view, then zoomed and panned by a supplementary
 * matrix that getSuppMatrix and setSuppMatrix read and set.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix suppMatrix = new Matrix();

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void getSuppMatrix(Matrix matrix) {
        matrix.set(suppMatrix);
    }

    public boolean setSuppMatrix(Matrix matrix) {
        if (matrix == null) return false;
        suppMatrix.set(matrix);
        applyMatrix();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /** The displayed matrix: the image fitted and centred in the view, then the supplementary one. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        Matrix display = new Matrix();
        if (drawable != null && getWidth() > 0 && getHeight() > 0) {
            display.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        display.postConcat(suppMatrix);
        setImageMatrix(display);
    }
}
