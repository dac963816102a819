/*
 * Lets the user pick a time zone from a list read from the raw resource "timezone", and returns
 * the chosen ID to the calling activity through TimezoneItemClickListener. loadTimezones fills
 * three parallel lists (IDs, display names, raw offsets) before onCreate builds the adapter. The
 * adapter reads all three lists by row index. The toolbar's up arrow finishes with RESULT_CANCELED
 * instead.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallenor.sunlocator.lite.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimeZone;

public class TimezoneListActivity extends AppCompatActivity {
	ArrayList<String>  ids;
	ArrayList<String>  names;
	ArrayList<Integer> offsets;
	TimezoneAdapter mainAdapter;

	public TimezoneListActivity() {
		super();
		ids       = new ArrayList<String>();
		names     = new ArrayList<String>();
		offsets   = new ArrayList<Integer>();
	}
	
	/**
	 * Each resource line must hold a zone ID and a display name separated by a tab. The stored ID
	 * is the one TimeZone resolves, which is "GMT" for an ID Java does not know. Any exception,
	 * such as a line with no tab, stops reading; rows read before it stay in the lists.
	 */
	private void loadTimezones() {
		try {
			Resources res = getResources();
			BufferedReader reader = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.timezone)));
			String line;
			while ( (line = reader.readLine()) != null ) {
				String  pars[] = line.split("\\t");
				
				String name = pars[1];
				TimeZone tz = TimeZone.getTimeZone(pars[0]);
				
				names.add(name);
				ids.add(tz.getID());
				// getRawOffset ignores daylight saving, so the listed offset is the zone's
				// standard offset.
				offsets.add(tz.getRawOffset());
			}
			reader.close();
		}
		catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listtimezone);

		// Apply Toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		loadTimezones();
		
		mainAdapter = new TimezoneAdapter(this, ids, names, offsets);
		ListView listView = (ListView) findViewById(R.id.positionList);
		listView.setAdapter(mainAdapter);
	}
	
	public class TimezoneAdapter extends ArrayAdapter<String> {
		private final Context context;
		final TimezoneListActivity activity = TimezoneListActivity.this;
		ArrayList<String>  ids;
		ArrayList<String>  names;
		ArrayList<Integer> offsets;

		public TimezoneAdapter(Context context, ArrayList<String> ids, ArrayList<String> names, ArrayList<Integer> offsets) {
			super(context, R.layout.listview_timezonelist, TimezoneListActivity.this.names);

			this.context = context;
			this.ids = ids;
			this.names = names;
			this.offsets     = offsets;
		}
		
		@Override
		public View getView(int listItemIndex, View ignore, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItem = inflater.inflate(R.layout.listview_timezonelist, parent, false);
	        
			// The whole row is clickable, not just its texts.
			TimezoneItemClickListener listener = new TimezoneItemClickListener(this, listItemIndex);
			listItem.setOnClickListener(listener);
			
			TextView textName = (TextView) listItem.findViewById(R.id.tz_name);
			TextView textOffset = (TextView) listItem.findViewById(R.id.offset);
			
			textName.setText(names.get(listItemIndex));
			
			// Integer division keeps the hour's sign and drops the minutes, which come from the
			// remainder made positive. So -12600000 ms gives hours -3 and minutes 30, shown as
			// "GMT-3:30"; 20700000 ms gives "GMT+5:45"; 0 gives "GMT+0:00".
			int    rawOffset = offsets.get(listItemIndex);
			int    hours   = rawOffset/3600000;
			int    minutes = Math.abs((rawOffset%3600000)/60000);
			String minStr  = minutes<10?"0"+minutes:""+minutes;
			String hourStr = hours<0?""+hours:"+"+hours;
			
			textOffset.setText("GMT"+hourStr+":"+minStr);
						
			return listItem;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
