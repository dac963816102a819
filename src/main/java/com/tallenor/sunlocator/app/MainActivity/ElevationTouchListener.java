/*
 * Handles taps on the sun elevation graph. On a press, it maps the touch to graph values and scans
 * every point of every series for the nearest one. It then marks that point with crossing X and Y
 * markers and shows its time and elevation in the info text. A press outside the plot area clears
 * the markers and the text.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.graphics.PointF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.Region;
import com.androidplot.ui.SeriesBundle;
import com.androidplot.xy.XValueMarker;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYSeriesRegistry;
import com.androidplot.xy.YValueMarker;
import com.tallenor.sunlocator.lite.R;

import java.text.DecimalFormat;

class ElevationTouchListener implements View.OnTouchListener {
	
	final MainActivity.GraphLoadTask holder;

	ElevationTouchListener(MainActivity.GraphLoadTask task)
	{
		holder = task;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// handle touch events here
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// calculate on screen x/y to domain x/y:
			PointF trp = new PointF(event.getX(), event.getY());
			// Stays null when the touch misses the plot or no series has a point with both values,
			// which selects the clearing branch below.
			Pair<Integer, XYSeries> closest = null;
			if (holder.activity.sunGraph.containsPoint(trp.x, trp.y)) 
			{
				Number x = holder.activity.sunGraph.getXVal(trp);
				Number y = holder.activity.sunGraph.getYVal(trp);

				// find the value closest to the pointer
				double minX = 0;
				double minY = 0;
				XYSeriesRegistry seriesRegistry;
				seriesRegistry = (XYSeriesRegistry)holder.activity.sunGraph.getRegistry();
				for (SeriesBundle bundle : seriesRegistry.getSeriesAndFormatterList())
				{
					XYSeries series = (XYSeries)bundle.getSeries();
					for(int i = 0; i < series.size(); i++)
					{
						Number thisX = series.getX(i);
						Number thisY = series.getY(i);
						if (thisX != null && thisY != null)
						{
							// Points are ranked by their gap along x first. For a touch at x=10,
							// points at 9 and 11 both give a gap of 1, so the one found first is
							// kept unless the y tie-break picks the later one.
							double thisMinX = Region.measure(x, thisX).doubleValue();
							// On an equal x gap, a point replaces the current one only if its y
							// gap is smaller and it lies at or above the touched y.
							double thisMinY = Region.measure(y, thisY).doubleValue();
							if (closest == null)
							{
								// first pass, at least set something:
								closest = new Pair<Integer, XYSeries>(i, series);
								minX = thisMinX;
								minY = thisMinY;
							} 
							else if (thisMinX < minX)
							{
								// x is closer, so replace with this one:
								closest = new Pair<Integer, XYSeries>(i, series);
								minX = thisMinX;
								minY = thisMinY;
							}
							else if ((thisMinX == minX) && (thisMinY < minY) && (thisY.doubleValue() >= y.doubleValue()))
							{
								// Y is closer, so replace with this one:
								closest = new Pair<Integer, XYSeries>(i, series);
								minX = thisMinX;
								minY = thisMinY;
							}
						}
					}
				}
			}

			// remove the old cursor:
			if(closest == null)
			{
				holder.activity.graphInfo.setText("");
				holder.activity.sunGraph.removeMarkers();
			}
			else
			{
				holder.activity.sunGraph.removeMarkers();

				// Create a formatted output, label cursor with x/y
				holder.activity.sunGraph.addMarker(new YValueMarker(closest.second.getY(closest.first), ""));
				holder.activity.sunGraph.addMarker(new XValueMarker(closest.second.getX(closest.first), ""));
				
				String xLabel = holder.activity.getString(R.string.GraphInfo1_Time) + ": " + holder.activity.timeFormat.format(closest.second.getX(closest.first));
				// Rounds the elevation to one decimal, so 23.46 becomes 23.5°.
				String yLabel = holder.activity.getString(R.string.TagElevation) + ": " + new DecimalFormat( "##.#°" ).format(closest.second.getY(closest.first));
				holder.activity.graphInfo.setText(xLabel + " " +yLabel);
			}
			holder.activity.sunGraph.redraw();
		}
		// Returns true for every event, so the graph view consumes all touches, including actions
		// other than a press.
		return true;
	}
}
