/*
 * Stand-in for androidx.renderscript.Allocation: holds a bitmap's ARGB pixels for a kernel to read
 * and write.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    private final int width;
    private final int height;
    private int[] pixels;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * The context argument is not used here, unlike the library, which allocates through it.
     */
    public static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    public void copyTo(int[] destination) {
        System.arraycopy(pixels, 0, destination, 0, pixels.length);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void copyFrom(int[] source) {
        System.arraycopy(source, 0, pixels, 0, pixels.length);
    }

    public void destroy() {
        pixels = null;
    }
}
