/*
 * Wraps the activity's timeFormat as a java.text.Format for elevation chart labels, reading it
 * through the task on every call so the current formatter is used.
 */
package com.tallenor.sunlocator.app.MainActivity;


import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

class ElevationTimeFormat extends Format {
	
	final MainActivity.GraphLoadTask holder;

	ElevationTimeFormat(MainActivity.GraphLoadTask task)
	{
		holder = task;
	}

	@Override
	public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field)
	{
		// Any value that is not a Number throws ClassCastException here.
		Number num = (Number) object;

		return holder.activity.timeFormat.format(num, buffer, field);
	}

	@Override
	public Object parseObject(String string, ParsePosition position)
	{
		return null;
	}
}
