/*
 * Draws a perspective ground view around the viewer for the sun or the moon. It shows a horizon
 * ring, bearing lines with time labels for rise and set, a line toward the body's current bearing,
 * the shadow of an upright cylinder, the day's track, hourly markers and a marker for the current
 * position. A caller passes camera tilt, heading, zoom, time, location, body and object height to
 * update(). update() compares them with the stored fields, stores them, refills the computed
 * positions through updateCelestialTimes() and then invalidates. onDraw() only reads those fields
 * and turns each ground or sky point into pixels with projectAngles(). Before the first update the
 * body-related fields are null, so only the horizon ring and the cylinder are drawn.
 */
package com.tallenor.sunlocator.app.MapActivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.tallenor.sunlocator.app.SkyState.SkyObject;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import calendar.seasons.HorizontalPosition;
import calendar.seasons.calc.MoonCalc;
import calendar.seasons.calc.SunTimes;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.AzimuthZenithAngle;
import net.e175.klaus.solarpositioning.SPA;

public class MapDrawView extends View {


    /**
     * A pixel offset measured from the drawing centre; callers add w/2+offsetX and h/2+offsetY
     * before drawing. The fields are mutable, and onDraw moves label anchors in place.
     */
    public class ScreenPoint {
        float pixelX, pixelY;

        public ScreenPoint (float pixelX, float pixelY) {
            this.pixelX = pixelX;
            this.pixelY = pixelY;
        }
    }

    /**
     * Its time zone is set to the caller's calendar zone in update(), so rise and set labels show
     * times in that zone.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SkyObject celestialBody;

    /**
     * Height of the drawn cylinder, in the same ground units where the horizon ring lies at
     * distance 1; it also scales the shadow length.
     */
    float objectHeight = 0.5f;

    //Degrees
    float tilt = -1;
    /**
     * tilt, heading and zoom hold -1 until the first update() stores real values.
     */
    float heading = -1;
    // The map's zoom level
    float zoom = -1;

    /**
     * dateTime, location and celestialBody are the inputs of the last accepted update(). The
     * fields after them are derived from these inputs by updateCelestialTimes().
     */
    GregorianCalendar dateTime = null;
    LatLng location = null;
    HorizontalPosition currentPosition=null;
    ArrayList<HorizontalPosition> trackPoints = null;

    GregorianCalendar setTime = null;
    HorizontalPosition setPosition = null;

    GregorianCalendar riseTime = null;
    HorizontalPosition risePosition = null;

    /**
     * Indexed by hour of day; an entry is null when the body is at or below the horizon at that
     * hour, so onDraw skips it.
     */
    HorizontalPosition[] hourlyPositions = new HorizontalPosition[24];

    /**
     * Pixel shift of the drawing centre from the view centre, set through setOffset().
     */
    protected int offsetX = 0, offsetY = 0;

    Paint outlinePaint = new Paint(), gridPaint, fillPaint, setPaint, risePaint, labelPaint, timeLabelPaint, moonPathPaint, sunPathPaint, sunMarkerPaint, moonMarkerPaint, sunHighlightPaint, moonHighlightPaint, shadowPaint, sunLinePaint;

    public MapDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint();
        gridPaint.setStrokeWidth(2);
        gridPaint.setColor(Color.DKGRAY);
        gridPaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setColor(Color.LTGRAY);
        fillPaint.setStyle(Paint.Style.FILL);

        setPaint = new Paint();
        setPaint.setStrokeWidth(3);
        setPaint.setColor(Color.BLUE);
        setPaint.setStyle(Paint.Style.STROKE);

        risePaint = new Paint();
        risePaint.setStrokeWidth(3);
        risePaint.setColor(Color.RED);
        risePaint.setStyle(Paint.Style.STROKE);

        // Display density turns the text sizes into density-independent units: 12 for hour labels,
        // 18 for rise and set times.
        float scale = context.getResources().getDisplayMetrics().density;
        labelPaint = new Paint();
        labelPaint.setStrokeWidth(3);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize((int) (12 * scale));

        timeLabelPaint = new Paint();
        timeLabelPaint.setStrokeWidth(3);
        timeLabelPaint.setColor(Color.BLACK);
        timeLabelPaint.setStyle(Paint.Style.FILL);
        timeLabelPaint.setTextSize((int) (18 * scale));

        moonPathPaint = new Paint();
        moonPathPaint.setStrokeWidth(3);
        moonPathPaint.setColor(Color.rgb(76, 156, 255));
        moonPathPaint.setStyle(Paint.Style.STROKE);

        sunPathPaint = new Paint();
        sunPathPaint.setStrokeWidth(3);
        sunPathPaint.setColor(Color.rgb(238, 153, 0));
        sunPathPaint.setStyle(Paint.Style.STROKE);

        sunMarkerPaint = new Paint();
        sunMarkerPaint.setColor(Color.rgb(255, 238, 132));
        sunMarkerPaint.setStyle(Paint.Style.FILL);

        moonMarkerPaint = new Paint();
        moonMarkerPaint.setColor(Color.rgb(188, 214, 255));
        moonMarkerPaint.setStyle(Paint.Style.FILL);

        sunHighlightPaint = new Paint();
        sunHighlightPaint.setStrokeWidth(5);
        sunHighlightPaint.setColor(Color.rgb(238, 153, 0));
        sunHighlightPaint.setStyle(Paint.Style.STROKE);

        moonHighlightPaint = new Paint();
        moonHighlightPaint.setStrokeWidth(5);
        moonHighlightPaint.setColor(Color.rgb(76, 156, 255));
        moonHighlightPaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint();
        // The stroke width is set in onDraw as a fraction of the current radius.
        shadowPaint.setColor(Color.argb(150, 0, 0, 0));
        shadowPaint.setStyle(Paint.Style.STROKE);

        sunLinePaint = new Paint();
        sunLinePaint.setStrokeWidth(2);
        sunLinePaint.setColor(Color.GRAY);
        sunLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * For the sun, the SPA result gives a zenith angle, and altitude is 90 minus it, so a zenith
     * of 30 gives an altitude of 60. The time comes from the calendar's ZonedDateTime and a DeltaT
     * estimate for its date. For the moon, MoonCalc already returns azimuth and altitude. Any
     * other body gives null.
     */
    private HorizontalPosition computePosition(GregorianCalendar date, double latitude, double longitude, SkyObject celestialBody) {
        if (celestialBody == SkyObject.Sun) {

            AzimuthZenithAngle pos = SPA.calculateSolarPosition(date.toZonedDateTime(), latitude, longitude, 0, DeltaT.estimate(date.toZonedDateTime().toLocalDate()));
            return new HorizontalPosition(pos.getAzimuth(), 90-pos.getZenithAngle());
        } else if (celestialBody == SkyObject.Moon) {

            MoonCalc.MoonPosition pos = MoonCalc.moonPosition(date, latitude, longitude, 100d);
            return new HorizontalPosition(pos.azimuth, pos.altitude);
        } else {
            return null;
        }
    }

    // Projects a point on the ground (distance baseX, height baseY) into the tilted view, clamped to +-4000 px
    private ScreenPoint projectAngles(float azimuth, float baseX, float baseY, float phoneTilt, float radius, float heading) {
        // Ground distance is capped at 5 and height at 6. Shadow lengths grow without bound near
        // the horizon: altitude 2° with height 0.5 gives about 14.3, which is cut to 5.
        float magnitude = (baseX > 5) ? 5 : baseX;

        // With tilt 0 a point at ground distance 1 lands exactly rho pixels from the centre. Since
        // radius is min(w,h)-20, the horizon ring's diameter equals radius.
        double rho = radius/2;

        // The bearing is taken relative to heading. Azimuth 90 with heading 0 gives phi 90°, so
        // x_star is 0 and y_star is the full distance, and the point lands to the right of centre.
        // Java's % keeps negative results negative, which cos and sin handle unchanged.
        double phi = Math.toRadians((azimuth - heading) % 360);

        //Cartesian X/Y on the ground
        double x_star = Math.cos(phi) * magnitude;
        double y_star = Math.sin(phi) * magnitude;

        double theta = Math.toRadians(phoneTilt);
        double sinTheta = Math.sin(theta);
        double cosTheta = Math.cos(theta);

        if (baseY >= 6) {
            baseY = 6;
        }

        // The fixed 10 is the viewing distance used by the formula. sideAngle is the sideways
        // angle, and verticalAngle is the vertical angle after removing the phone tilt theta.
        double sideAngle = Math.atan(y_star / Math.sqrt(cosTheta * cosTheta * 10 * 10 + sinTheta * sinTheta * 10 * 10 + x_star * sinTheta * 10 + x_star * x_star));
        // Worked case with tilt 0, x_star 1 and baseY 0: atan(10/1) ≈ 1.4711, so verticalAngle ≈
        // 0.0997. Then tan(-0.0997)*rho*10 = -rho, putting a point straight ahead at the top of
        // the ring.
        double verticalAngle = Math.PI/2 - Math.atan((cosTheta * 10 - baseY) / (sinTheta * 10 + x_star)) - theta;

        float pixelX = (float) (Math.tan(sideAngle) * rho * 10);
        float pixelY = (float) (Math.tan(verticalAngle * -1) * rho * 10);

        // tan grows without bound as the angle nears 90°, so both coordinates are clamped to keep
        // Path and line coordinates finite.
        if (pixelX > 4000) {
            pixelX = 4000;
        } else if (pixelX < -4000) {
            pixelX = -4000;
        }

        if (pixelY > 4000) {
            pixelY = 4000;
        } else if (pixelY < -4000) {
            pixelY = -4000;
        }

        return new ScreenPoint(pixelX, pixelY);
    }

    /**
     * Maps a sky direction onto a unit dome over the horizon ring. Ground distance is
     * cos(altitude) and height is sin(altitude). Altitude 30 gives 0.866 and 0.5, and altitude 90
     * puts the point straight above the centre.
     */
    private ScreenPoint projectPosition(HorizontalPosition skyPosition, float tilt, float radius, float heading) {
        return projectAngles((float) skyPosition.getAzimuth(), (float) Math.cos(Math.toRadians(skyPosition.getAltitude())), (float) Math.sin(Math.toRadians(skyPosition.getAltitude())), tilt, radius, heading);
    }

    /**
     * currentPosition is refreshed on every call. Rise and set, their positions, hourly markers
     * and the track are rebuilt only when shouldUpdateTimes is true. risePosition and setPosition
     * are not cleared, but onDraw reads them only when the matching time is non-null.
     */
    private void updateCelestialTimes(boolean shouldUpdateTimes) {
        currentPosition = computePosition(dateTime, location.latitude, location.longitude,celestialBody);
        if (shouldUpdateTimes) {
            GregorianCalendar set_rise[];
            // A day without a rise or a set must not keep the previous day's or body's event.
            riseTime = null;
            setTime = null;

            if (celestialBody == SkyObject.Sun) {
                // From the array SunTimes returns, element 0 is taken as the rise and element 2 as
                // the set.
                set_rise = SunTimes.computeTimes(dateTime, location.latitude, location.longitude, DeltaT.estimate(dateTime.toZonedDateTime().toLocalDate()));
                setTime = set_rise[2];
                riseTime = set_rise[0];

            } else if (celestialBody == SkyObject.Moon) {
                MoonCalc.MoonEvents moonTimes = MoonCalc.moonEvents(dateTime, location.latitude, location.longitude, 100d);

                if(moonTimes.hasRise)
                    riseTime = moonTimes.rise;

                if(moonTimes.hasSet)
                    setTime  = moonTimes.set;
            }

            if (riseTime != null) {
                risePosition = computePosition(riseTime, location.latitude, location.longitude, celestialBody);
            }

            if (setTime != null) {
                setPosition = computePosition(setTime, location.latitude, location.longitude, celestialBody);
            }

            // The clone keeps dateTime untouched while the hour is stepped; only the minute is
            // zeroed, so the samples fall on the same date at hour h.
            GregorianCalendar dayTime = (GregorianCalendar) dateTime.clone();
            dayTime.set(Calendar.MINUTE, 0);

            for (int h = 0; h < 24; h++) {
                dayTime.set(Calendar.HOUR_OF_DAY, h);
                HorizontalPosition pos = computePosition(dayTime, location.latitude, location.longitude, celestialBody);
                if (pos.getAltitude() <= 0) {
                    hourlyPositions[h] = null;
                } else {
                    hourlyPositions[h] = pos;
                }

            }

            // When the rise comes before the set, samples run every 30 minutes from the rise while
            // they are not after the set, and then the set itself is added. For rise 06:10 and set
            // 18:25 this gives 06:10 through 18:10 (25 samples) plus 18:25.
            trackPoints = new ArrayList<>();
            if (riseTime != null && setTime != null) {
                if (riseTime.getTimeInMillis() < setTime.getTimeInMillis()) {

                    GregorianCalendar intermediateTime = (GregorianCalendar) riseTime.clone();
                    do {
                        HorizontalPosition intermediatePosition = computePosition(intermediateTime, location.latitude, location.longitude, celestialBody);
                        trackPoints.add(intermediatePosition);
                        intermediateTime.add(Calendar.MINUTE, 30);
                    } while (intermediateTime.getTimeInMillis() <= setTime.getTimeInMillis());

                    //Catch last position at set time
                    HorizontalPosition intermediatePosition = computePosition(setTime, location.latitude, location.longitude, celestialBody);
                    trackPoints.add(intermediatePosition);
                } else {
                    // Here the set falls earlier in the day than the rise, as happens with the
                    // moon. The track runs from the rise to the set time one day later; for rise
                    // 22:00 and set 09:00 it covers 22:00 to 09:00 the next day.
                    GregorianCalendar intermediateTime = (GregorianCalendar) riseTime.clone();
                    GregorianCalendar endTime = (GregorianCalendar) setTime.clone();
                    endTime.add(Calendar.DAY_OF_YEAR, 1);
                    do {
                        HorizontalPosition intermediatePosition = computePosition(intermediateTime, location.latitude, location.longitude, celestialBody);
                        trackPoints.add(intermediatePosition);
                        intermediateTime.add(Calendar.MINUTE, 30);
                    } while (intermediateTime.getTimeInMillis() <= endTime.getTimeInMillis());

                    //Catch last position at set time
                    HorizontalPosition endPosition = computePosition(endTime, location.latitude, location.longitude, celestialBody);
                    trackPoints.add(endPosition);
                }
            } else if (riseTime != null) {
                // With only a rise, up to 48 half-hour samples step forward from it and stop at
                // the first one below the horizon.
                GregorianCalendar upSlope = (GregorianCalendar) riseTime.clone();
                for (int i = 0; i < ((24 * 60) / 30); i++) {
                    HorizontalPosition skyPosition = computePosition(upSlope, location.latitude, location.longitude, celestialBody);
                    if (skyPosition.getAltitude() >= 0) {
                        trackPoints.add(skyPosition);
                    } else {
                        break;
                    }
                    upSlope.add(Calendar.MINUTE, 30);
                }
            } else if (setTime != null) {
                // With only a set, samples step backward from it in the same way, so the list runs
                // from the set toward earlier times.
                GregorianCalendar downSlope = (GregorianCalendar) setTime.clone();
                for (int i = 0; i < ((24 * 60) / 30); i++) {
                    HorizontalPosition skyPosition = computePosition(downSlope, location.latitude, location.longitude, celestialBody);
                    if (skyPosition.getAltitude() >= 0) {
                        trackPoints.add(skyPosition);
                    } else {
                        break;
                    }
                    downSlope.add(Calendar.MINUTE, -30);
                }
            } else if (setTime == null && riseTime == null) { //Always up
                // The 48 samples span 24 hours from the current time, keeping those at or above
                // the horizon. If the body stays below all day, the list stays empty and no track
                // is drawn.
                GregorianCalendar dayCourse = (GregorianCalendar) dateTime.clone();
                for (int i = 0; i < ((24 * 60) / 30); i++) {
                    HorizontalPosition skyPosition = computePosition(dayCourse, location.latitude, location.longitude, celestialBody);
                    if (skyPosition.getAltitude() >= 0) {
                        trackPoints.add(skyPosition);
                    }
                    dayCourse.add(Calendar.MINUTE, 30);
                }
            }
        }
    }

    /**
     * calendar, location and celestialBody must be non-null, since methods are called on them
     * directly. Tilt, heading, zoom and height changes only trigger a redraw. A new time on the
     * same calendar day recomputes only the current position: 10:00 to 10:05 keeps the rise, set,
     * track and markers. A new location or body always rebuilds everything.
     */
    public void update(float tilt, float heading, float zoom, GregorianCalendar calendar, LatLng location, SkyObject celestialBody, float objectHeight)
    {
        boolean shouldInvalidate = false;
        boolean shouldRecompute = false;
        boolean shouldUpdateTimes = true;

        // The stored copy keeps later changes to the caller's calendar from altering dateTime or
        // the next equality check.
        GregorianCalendar newDateTime = (GregorianCalendar) calendar.clone();

        if (this.tilt != tilt) {
            shouldInvalidate = true;
        }

        if (this.heading != heading) {
            shouldInvalidate = true;
        }

        if (this.zoom != zoom) {
            shouldInvalidate = true;
        }

        // On the first call dateTime is null, so equals fails and the null guard below leaves
        // shouldUpdateTimes true.
        if (!newDateTime.equals(this.dateTime)) {
            shouldInvalidate = true;
            shouldRecompute = true;
            // Same day: rise/set times and track stay as they are
            if (dateTime != null && newDateTime.get(Calendar.DAY_OF_YEAR) == dateTime.get(Calendar.DAY_OF_YEAR) && newDateTime.get(Calendar.YEAR) == dateTime.get(Calendar.YEAR))
                shouldUpdateTimes = false;
        }

        if (!location.equals(this.location)) {
            shouldInvalidate = true;
            shouldRecompute = true;
            shouldUpdateTimes = true;
        }

        if (!celestialBody.equals(this.celestialBody)) {
            shouldInvalidate = true;
            shouldRecompute = true;
            shouldUpdateTimes = true;
        }

        if (this.objectHeight != objectHeight) {
            shouldInvalidate=true;
        }

        // Fields are stored only when something changed, so repeated identical updates cause no
        // recomputation and no redraw.
        if (shouldInvalidate) {
            this.tilt = tilt;
            this.heading = heading;
            this.zoom = zoom;
            dateTime = newDateTime;
            this.location = location;
            this.celestialBody = celestialBody;
            this.objectHeight = objectHeight;

            timeFormat.setTimeZone(calendar.getTimeZone());

            if (shouldRecompute) {
                updateCelestialTimes(shouldUpdateTimes);
            }

            invalidate();
        }
    }

    /**
     * No redraw is requested here; the new offset shows on the next draw.
     */
    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Projects a ground point at distance 1 due east with heading 0 at the current tilt. pixelX is
     * then the sideways pixel length of one ring radius, relative to the centre; a 1080x1920 view
     * at tilt 0 gives radius 1060 and pixelX 530. pixelY is replaced by the absolute vertical
     * centre, not a relative offset.
     */
    public ScreenPoint getUnitPx() {
        int w = getWidth();
        int h = getHeight();

        int radius = Math.min(w, h) - 20;
        ScreenPoint onePoint = projectAngles(90, 1, 0, tilt, radius, 0);
        onePoint.pixelY = h/2+offsetY;

        return onePoint;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // Leaves a 10 px margin on each side, since the ring's diameter equals radius at tilt 0.
        int radius = Math.min(w, h)-20;

        Path path = new Path();
        // The horizon ring joins 72 ground points at distance 1, one every 5°. They are rotated by
        // heading, so the ring turns with the map.
        ScreenPoint initialPoint = projectAngles(0, 1, 0, tilt, radius, heading);
        path.moveTo(initialPoint.pixelX+w/2+offsetX, initialPoint.pixelY+h/2+offsetY);
        for(int i = 0; i < 360; i += 5)
        {
            ScreenPoint point = projectAngles(i, 1, 0, tilt, radius, heading);
            path.lineTo(point.pixelX+w/2+offsetX, point.pixelY+h/2+offsetY);
        }
        path.close();

        //Draw outline
        canvas.drawPath(path, outlinePaint);


        if (riseTime != null) {
            ScreenPoint risePoint = projectAngles((float) risePosition.getAzimuth(), 1, 0, tilt, radius, heading);
            canvas.drawLine(w/2+offsetX,h/2+offsetY,risePoint.pixelX+w/2+offsetX,risePoint.pixelY+h/2+offsetY,risePaint);
            // Labels are drawn starting at their anchor. Anchors within 100 px of the right side
            // or 20 px of the bottom are pulled inward: with rho 530, a point at pixelX 530
            // exceeds 430 and moves to 430.
            if (risePoint.pixelX > radius/2-100)
                risePoint.pixelX -= 100;
            if (risePoint.pixelY > radius/2-20)
                risePoint.pixelY -= 20;
            canvas.drawText(timeFormat.format(riseTime.getTime()), risePoint.pixelX+w/2+offsetX, risePoint.pixelY+h/2+offsetY, timeLabelPaint);
        }

        if (setTime != null) {
            ScreenPoint setPoint = projectAngles((float) setPosition.getAzimuth(), 1, 0, tilt, radius, heading);
            canvas.drawLine(w/2+offsetX,h/2+offsetY,setPoint.pixelX+w/2+offsetX,setPoint.pixelY+h/2+offsetY,setPaint);
            if (setPoint.pixelX > radius/2-100)
                setPoint.pixelX -= 100;
            if (setPoint.pixelY > radius/2-20)
                setPoint.pixelY -= 20;
            canvas.drawText(timeFormat.format(setTime.getTime()), setPoint.pixelX+w/2+offsetX, setPoint.pixelY+h/2+offsetY, timeLabelPaint);
        }

        if (currentPosition != null) {
                // The bearing line to the current azimuth is drawn on the ring whether the body is
                // above or below the horizon.
                ScreenPoint sunLinePoint = projectAngles((float) currentPosition.getAzimuth(), 1, 0, tilt, radius, heading);
                canvas.drawLine(w/2+offsetX,h/2+offsetY,sunLinePoint.pixelX+w/2+offsetX,sunLinePoint.pixelY+h/2+offsetY,sunLinePaint);

                // The shadow is drawn only while the body is above the horizon, with a stroke
                // width of 2.5% of radius.
                if (currentPosition.getAltitude() > 0) {
                    //Draw shadow
                    shadowPaint.setStrokeWidth(0.025f*radius);

                    System.out.println("___");
                    System.out.println("sunAzi: " + currentPosition.getAzimuth());
                    // The shadow points away from the body; for azimuth 300 it points at 120.
                    float shadowAzi = (float) ((currentPosition.getAzimuth() + 180) % 360);
                    System.out.println("shadowAzi: " + shadowAzi);

                    // Shadow length is cot(altitude) times objectHeight. At 45° with height 0.5 it
                    // is 0.5, half the ring radius; at 10° it is about 2.84. projectAngles caps it
                    // at 5.
                    float shadowX = (float) ((1 / Math.tan(Math.toRadians(currentPosition.getAltitude()))) * objectHeight);

                    System.out.println("shadowLength: " + shadowX);

                    ScreenPoint shadowPoint = projectAngles(shadowAzi, shadowX,0, tilt, radius, heading);
                    System.out.println("X/Y: " + shadowPoint.pixelX + "/" + shadowPoint.pixelY);
                    canvas.drawLine(w/2+offsetX,h/2+offsetY,shadowPoint.pixelX+w/2+offsetX,shadowPoint.pixelY+h/2+offsetY,shadowPaint);
                }
        }

        Path person = new Path();

        // The cylinder has a ground radius of 0.025 and is drawn with heading 0. Its side outline
        // runs along the base from azimuth 90 through 180 to 270. It then climbs to the top edge
        // and runs back from 270 to 90.
        ScreenPoint personPoint = projectAngles(90, 0.025f, 0, tilt, radius, 0);
        person.moveTo(personPoint.pixelX+w/2+offsetX, personPoint.pixelY+h/2+offsetY);
        for (int angle = 90; angle <= 270; angle += 10) {
            personPoint = projectAngles(angle, 0.025f, 0, tilt, radius, 0);
            person.lineTo(personPoint.pixelX+w/2+offsetX, personPoint.pixelY+h/2+offsetY);

        }

        personPoint = projectAngles(270, 0.025f, objectHeight, tilt, radius, 0);
        person.lineTo(personPoint.pixelX+w/2+offsetX, personPoint.pixelY+h/2+offsetY);
        for (int angle = 270; angle >= 90; angle -= 10) {
            personPoint = projectAngles(angle, 0.025f, objectHeight, tilt, radius, 0);
            person.lineTo(personPoint.pixelX+w/2+offsetX, personPoint.pixelY+h/2+offsetY);
        }
        person.close();

        Path top = new Path();
        // The top cap is a full circle at height objectHeight, drawn after the side so it covers
        // the side's upper edge.
        ScreenPoint topPoint = projectAngles(0, 0.025f, objectHeight, tilt, radius, 0);
        top.moveTo(topPoint.pixelX+w/2+offsetX, topPoint.pixelY+h/2+offsetY);
        for (int angle = 0; angle <= 360; angle += 10) {
            topPoint = projectAngles(angle, 0.025f, objectHeight, tilt, radius, 0);
            top.lineTo(topPoint.pixelX+w/2+offsetX, topPoint.pixelY+h/2+offsetY);
        }

        top.close();

        // Each shape is stroked and then filled, so the fill covers the inner half of the outline.
        canvas.drawPath(person, gridPaint);

        canvas.drawPath(person, fillPaint);

        canvas.drawPath(top, gridPaint);

        canvas.drawPath(top, fillPaint);

        if (trackPoints != null && trackPoints.size() > 0) {
            Path sunPath = new Path();


            // Track points are placed on the unit dome through projectPosition and rotated by
            // heading; the path is left open between the first and last sample.
            ScreenPoint trackPoint = projectPosition(trackPoints.get(0), tilt, radius, heading);

            sunPath.moveTo(trackPoint.pixelX+w/2+offsetX, trackPoint.pixelY+h/2+offsetY);
            for(int i = 1; i < trackPoints.size(); i++)
            {
                trackPoint = projectPosition(trackPoints.get(i), tilt, radius, heading);
                sunPath.lineTo(trackPoint.pixelX + w / 2 + offsetX, trackPoint.pixelY + h / 2 + offsetY);

            }


            if (celestialBody == SkyObject.Moon) {
                canvas.drawPath(sunPath, moonPathPaint);
            } else if (celestialBody == SkyObject.Sun) {
                canvas.drawPath(sunPath, sunPathPaint);
            }
        }

        for (int h_index = 0; h_index < 24; h_index++) {
            if (hourlyPositions[h_index] != null) {
                // Markers are 10 px dots, and only hours with a stored position above the horizon
                // get one.
                ScreenPoint hourlyPoint = projectPosition(hourlyPositions[h_index], tilt, radius, heading);

                if (celestialBody == SkyObject.Sun) {
                    canvas.drawCircle(hourlyPoint.pixelX + w/2 + offsetX, hourlyPoint.pixelY + h/2 + offsetY, 10, sunMarkerPaint);
                } else if (celestialBody == SkyObject.Moon) {
                    canvas.drawCircle(hourlyPoint.pixelX + w/2 + offsetX, hourlyPoint.pixelY + h/2 + offsetY, 10, moonMarkerPaint);
                }

                // The label uses the 12-hour number with a suffix, so hour 13 shows as "1pm". The
                // text is shifted 10 px left and 5 px down from the marker centre.
                canvas.drawText((h_index + 11) % 12 + 1 + ((h_index < 12) ? "am" : "pm"), hourlyPoint.pixelX + w/2 - 10 + offsetX, hourlyPoint.pixelY + h/2 + 5 + offsetY, labelPaint);
            }
        }

        if (currentPosition != null) {
            ScreenPoint currentPoint;
            boolean nightMode = false;
            // Below the horizon the marker sits on the ring at the body's azimuth as a small 10 px
            // outline. Above it, the marker is placed on the dome as a 25 px disc with an outline.
            if (currentPosition.getAltitude() < 0) {

                currentPoint = projectAngles((float) currentPosition.getAzimuth(), 1, 0, tilt, radius, heading);
                nightMode = true;
            } else {
                currentPoint = projectPosition(currentPosition, tilt, radius, heading);
            }

            if (celestialBody == SkyObject.Sun) {
                if (nightMode) {
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 10, sunHighlightPaint);

                } else {
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 25, sunMarkerPaint);
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 25, sunHighlightPaint);
                }
            } else if (celestialBody == SkyObject.Moon) {
                if (nightMode) {
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 10, moonHighlightPaint);

                } else {
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 25, moonMarkerPaint);
                    canvas.drawCircle(currentPoint.pixelX + w/2 + offsetX, currentPoint.pixelY + h/2 + offsetY, 25, moonHighlightPaint);
                }
            }
        }
    }

}
