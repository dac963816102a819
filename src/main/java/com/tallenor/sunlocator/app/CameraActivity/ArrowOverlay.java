/*
 * Draws text labels and up to four red triangular arrows on top of a view, one arrow at the middle
 * of each screen edge. Callers queue labels with addLabel and switch arrows on or off with the
 * setters, then call requestRedraw. requestRedraw posts an InvalidateRunnable to the activity's UI
 * thread, so it can be called from any thread. Each onDraw paints the queued labels once and then
 * empties the queue, so labels must be added again for every frame. The arrows stay drawn until
 * their flag is cleared.
 */
package com.tallenor.sunlocator.app.CameraActivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;

public class ArrowOverlay extends View {

    /**
     * One Paint is shared by labels and arrows; each label's draw changes its color and text size,
     * so onDraw has to reset the color before drawing arrows.
     */
    protected final Paint paint = new Paint();
    /**
     * Set only in onSizeChanged and still 0 before the first layout, so an arrow drawn earlier
     * would be placed from the top-left corner.
     */
    int width, height;
    ArrayList<TextLabel> labels = new ArrayList<TextLabel>();

    /**
     * The setters only store these flags; the arrows change on the next onDraw, which
     * requestRedraw triggers.
     */
    boolean upArrow = false;
    boolean downArrow = false;
    boolean leftArrow = false;
    boolean rightArrow = false;

    Display display;
    Activity activity;

    /**
     * The context must be an Activity, because requestRedraw needs runOnUiThread; any other
     * Context throws ClassCastException here.
     */
    public ArrowOverlay(Context context, Display display) {
        super(context);
        this.activity = (Activity) context;
        paint.setARGB(255, 200, 0, 0);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        this.display = display;
    }

    public void requestRedraw(){
        activity.runOnUiThread(new InvalidateRunnable(this));
    }

    public void addLabel(String text, int color, int size, int x, int y){
       labels.add(new TextLabel(text, color, size, x, y));
    }

    protected void onDraw(Canvas canvas) {

        for(int i = 0; i < labels.size(); i++){
            if(labels.get(i) != null)
                labels.get(i).draw(paint, canvas);
        }
        // Clearing after drawing means a later redraw that adds no labels shows none.
        labels.clear();

        // Put the arrow color back, since the labels may have changed the shared paint's color.
        paint.setARGB(255, 200, 0, 0);

        // Tip at the top center with a 50-pixel-wide base 50 pixels below it; with width 1080 the
        // points are (540,0), (515,50) and (565,50).
        if(upArrow){
            Point p0 = new Point(width/2,0);
            Point p1 = new Point(width/2 - 25, 50);
            Point p2 = new Point(width/2 + 25, 50);
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p0.x, p0.y);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Points down with its tip 40 pixels above the bottom edge; with height 1920 the tip is at
        // y 1880 and the base at y 1830.
        if(downArrow){
            Point p0 = new Point(width/2,height - 40);
            Point p1 = new Point(width/2 - 25, height - 50 - 40);
            Point p2 = new Point(width/2 + 25, height - 50 - 40);
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p0.x, p0.y);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Tip on the left edge at mid-height, base 50 pixels to the right and 50 pixels tall.
        if(leftArrow){
            Point p0 = new Point(0,height/2);
            Point p1 = new Point(50, height/2 - 25);
            Point p2 = new Point(50, height/2 + 25);
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p0.x, p0.y);
            path.close();
            canvas.drawPath(path, paint);
        }
        // Mirror of the left arrow, with its tip on the right edge.
        if(rightArrow){
            Point p0 = new Point(width,height/2);
            Point p1 = new Point(width - 50, height/2 - 25);
            Point p2 = new Point(width - 50, height/2 + 25);
            Path path = new Path();
            path.moveTo(p1.x, p1.y);
            path.lineTo(p2.x, p2.y);
            path.lineTo(p0.x, p0.y);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    protected void onSizeChanged (int w, int h, int oldw, int oldh){
        this.width = w;
        this.height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDownArrow(boolean downArrow) {
        this.downArrow = downArrow;
    }

    public void setLeftArrow(boolean leftArrow) {
        this.leftArrow = leftArrow;
    }

    public void setRightArrow(boolean rightArrow) {
        this.rightArrow = rightArrow;
    }

    public void setUpArrow(boolean upArrow) {
        this.upArrow = upArrow;
    }

    private class TextLabel {

        private TextLabel(String text, int color, int size, int x, int y){
            this.text = text;
            this.color = color;
            this.size = size;
            this.x = x;
            this.y = y;
        }

        String text;
        int color;
        int size;
        int x;
        int y;

        /**
         * Writes this label's color and size into the caller's paint, which stays changed after
         * the call; x and y are the start of the text baseline.
         */
        private void draw(Paint paint, Canvas canvas){
            paint.setColor(color);
            paint.setTextSize(size);
            canvas.drawText(text, x, y, paint);
        }
    };
}
