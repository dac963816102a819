/*
 * Custom view that draws three dials from the angles given to setOrientation: a large compass rose
 * whose north line and ticks turn with the heading, a small blue roll dial on the left and a small
 * red pitch dial on the right. setOrientation stores the angles and calls invalidate, so onDraw
 * repaints with them. polarToPoint turns an angle and radius around a centre into screen
 * coordinates for every needle, tick and label. All drawing shares one stroke Paint, whose colour
 * onDraw switches for each dial.
 */
package com.tallenor.sunlocator.app.CompassCalibrationActivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class CompassCalibrationView extends View {
   private Paint paint;
   private float azimuth = 0;
   private float pitch = 0;
   private float roll = 0;
   int color = Color.BLACK;

   public CompassCalibrationView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPaint();
   }

   public CompassCalibrationView(Context context) {
      super(context);
      initPaint();
   }
   private void initPaint() {
      paint = new Paint();
      paint.setAntiAlias(true);
      paint.setStrokeWidth(2);
      paint.setTextSize(25);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
   }


   /**
    * Angle is in degrees with 0 pointing up the screen; without reverse it is negated, so larger
    * angles turn counter-clockwise. For example, origin (100,100), radius 50 and angle 90 give
    * (50,100) without reverse and (150,100) with it.
    */
   public PointF polarToPoint(int originX,int originY,float radius,float angle,boolean reverse)
   {
      double x,y;
      if (!reverse) angle = -1*angle;
      double rad = angle/180.0*Math.PI;
      x = originX + radius*Math.sin(rad);
      y = originY - radius*Math.cos(rad);

      return new PointF((float)x,(float)y);
   }

   public void setOrientation(float azimuth_,float roll_,float pitch_)
   {
      azimuth = azimuth_;
      pitch = pitch_;
      roll = roll_;
      // invalidate makes onDraw run again with the new values.
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      int width = getMeasuredWidth();
      int height = getMeasuredHeight();
      int cx = width / 2;
      int cy = height / 2;

      /* Draw Compass */

      paint.setColor(color);
      // The 10 pixel margin keeps the circle stroke inside the view.
      float radius = Math.min(cx,cy)-10;
      canvas.drawCircle(cx, cy, radius, paint);
      // North is drawn at minus the heading, so a heading of 90° puts the N line on the left.
      PointF nPos = polarToPoint(cx,cy,radius,azimuth,false);
      canvas.drawLine(cx, cy, nPos.x, nPos.y, paint);
      float radius2 = radius*0.9f;
      PointF nTextPos = polarToPoint(cx,cy,radius2,azimuth,false);
      canvas.drawText("N",nTextPos.x-5,nTextPos.y-5,paint);
      // Ticks every 10° from the north line, 35 of them (10 to 350), since the north line takes
      // the 0 position.
      int angleStep = 10;
      for (int i=angleStep;i<360;i+=angleStep)
      {
         float   angle = azimuth + i;
         PointF innerPos = polarToPoint(cx,cy,radius2,angle,false);
         PointF outerPos = polarToPoint(cx,cy,radius,angle,false);
         canvas.drawLine(innerPos.x, innerPos.y, outerPos.x, outerPos.y, paint);
      }

      // A fixed arrowhead at the top of the circle does not move with the heading; the N line is
      // read against it.
      canvas.drawLine(cx, cy - radius, cx - 10, cy - radius + 30, paint);
      canvas.drawLine(cx, cy - radius, cx + 10, cy - radius + 30, paint);
      canvas.drawCircle(cx, cy, 10, paint);
      canvas.drawText("Azimuth: "+String.format("%.0f", azimuth)+"°",cx-60,cy-radius+50,paint);

      /* Draw Roll */
      paint.setColor(Color.BLUE);
      // The roll dial has a quarter of the radius and sits half a radius left of the main centre;
      // cx is reassigned, and the pitch dial is placed from the new value.
      cx = cx-(int)(2*radius/4);
      canvas.drawCircle(cx, cy, radius/4, paint);
      // With reverse set, a positive roll turns the needle clockwise.
      PointF rollPos = polarToPoint(cx,cy,radius/4,roll,true);
      canvas.drawLine(cx, cy, rollPos.x, rollPos.y, paint);
      canvas.drawLine(cx, cy - radius/4, cx - 10, cy - radius/4 + 15, paint);
      canvas.drawLine(cx, cy - radius/4, cx + 10, cy - radius/4 + 15, paint);
      canvas.drawCircle(cx, cy, 5, paint);
      canvas.drawText("Roll: "+String.format("%.1f", roll)+"°", cx - 60, cy-radius/4+50, paint);


   /* DrawPitch */
      paint.setColor(Color.RED);
      // One full radius from the roll centre puts the pitch dial half a radius right of the main
      // centre; for example, centre 300 and radius 200 give roll at 200 and pitch at 400.
      cx = cx+(int)(4*radius/4);
      canvas.drawCircle(cx, cy, radius/4, paint);
      PointF pitchPos = polarToPoint(cx,cy,radius/4,pitch,true);
      canvas.drawLine(cx, cy, pitchPos.x, pitchPos.y, paint);
      canvas.drawLine(cx, cy - radius/4, cx - 10, cy - radius/4 + 15, paint);
      canvas.drawLine(cx, cy - radius/4, cx + 10, cy - radius/4 + 15, paint);
      // Horizontal level line that the pitch needle is read against.
      canvas.drawLine(cx-radius/4, cy , cx + radius/4, cy , paint);
      canvas.drawCircle(cx, cy, 5, paint);
      canvas.drawText("Pitch: "+String.format("%.1f", pitch)+"°",cx-60,cy-radius/4+50,paint);
   }

}
