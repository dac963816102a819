/*
 * Shows a list of named map positions kept in the private app file "SunLocatorPositionList", one
 * "name;latitude;longitude" line per entry. onCreate calls loadPositions before building the
 * adapter, because loading replaces the names and positions lists and the adapter keeps the list
 * objects it was given. The two lists are parallel: index i of names labels index i of positions,
 * and savePositions writes them back in that order, overwriting the file. Pressing the toolbar's
 * up arrow finishes with RESULT_CANCELED.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallenor.sunlocator.lite.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class PositionListActivity extends AppCompatActivity {
	ArrayList<String>  names;
	ArrayList<LatLng>  positions;
	PositionAdapter    mainAdapter;

	public PositionListActivity() {
		super();
		names     = new ArrayList<String>();
		positions = new ArrayList<LatLng>();
	}
	
	/**
	 * Reads the file into fresh lists. Only lines that split into exactly three parts, with a
	 * second and third part that parse as US-formatted numbers, are kept; other lines are skipped.
	 * For example "Stonehenge;51.1789;-1.8262" becomes Stonehenge at (51.1789, -1.8262), while
	 * "Home;51.17" is dropped. If no entry survives, including when the file is missing, three
	 * sample places are used and a toast says so.
	 */
	private void loadPositions() {
		ArrayList<String> location_names = new ArrayList<String>();
		ArrayList<LatLng> location_coordinates = new ArrayList<LatLng>();
		
		try {
			FileInputStream fis = openFileInput("SunLocatorPositionList");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader bufReader = new BufferedReader(isr);
			
			String line;
			while ((line = bufReader.readLine()) != null) {
				String[] parts = line.split(";");
				if ( parts.length != 3 )
					continue;
				
				try {
					String lname = parts[0];
					NumberFormat format = DecimalFormat.getInstance(Locale.US);
					double lat = format.parse(parts[1]).doubleValue();
					double lng = format.parse(parts[2]).doubleValue();
					location_names.add(lname);
					location_coordinates.add(new LatLng(lat, lng));
				}
				catch ( NumberFormatException nfeException ) {}
				catch ( ParseException nfeException ) {}
			}
			bufReader.close();
		} catch ( FileNotFoundException fnfException ) {
            // A missing file shows this toast and then falls through to the sample entries below,
            // so two toasts appear.
            Toast.makeText(PositionListActivity.this, R.string.PositionlistNoSavedList, Toast.LENGTH_SHORT).show();
		} catch ( IOException ioException ) {
            Toast.makeText(PositionListActivity.this, "Error reading list", Toast.LENGTH_SHORT).show();
		}

		// The fields are replaced only after reading ends, so a read error still keeps whatever
		// entries were parsed before it.
		names = location_names;
		positions = location_coordinates;
		
		if ( names.size() < 1 ) {
			names.add("Grand Canyon");
			positions.add(new LatLng(36.107, -112.113));
			names.add("Stonehenge");
			positions.add(new LatLng(51.1789, -1.8262));
			names.add("Taj Mahal");
			positions.add(new LatLng(27.175, 78.0421));
            Toast.makeText(PositionListActivity.this, R.string.PositionListEmpty, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Writes every entry with at most four fraction digits in the US locale: 36.107 stays "36.107"
	 * and 51.178934 becomes "51.1789". The whole text is written at once and replaces the file's
	 * previous contents. A toast reports success or failure.
	 */
	final void savePositions() {
		String coordinatesFile = "";
		for ( int i = 0; i < names.size(); i++ ) {
			NumberFormat format = DecimalFormat.getInstance(Locale.US);
			format.setMaximumFractionDigits(4);
			
			coordinatesFile += names.get(i)+";"+format.format(positions.get(i).latitude)+";"+format.format(positions.get(i).longitude)+"\n";
		}
		try {
	        FileOutputStream outputStream;
	        outputStream = openFileOutput("SunLocatorPositionList", Context.MODE_PRIVATE);
	        outputStream.write(coordinatesFile.getBytes());
	        outputStream.close();
            Toast.makeText(PositionListActivity.this, "List updated", Toast.LENGTH_SHORT).show();
		} catch (IOException ex) {
            Toast.makeText(PositionListActivity.this, "Error accessing list", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listposition);

		// Apply Toolbar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		loadPositions();
		
		mainAdapter = new PositionAdapter(this, names, positions);
		ListView listView = (ListView) findViewById(R.id.positionList);
		listView.setAdapter(mainAdapter);
	}
	
	/**
	 * Builds one row per name. The name and coordinate texts are wired to a PositionClickListener
	 * and the delete button to a DeleteClickListener, each given this adapter and the row's index.
	 */
	public class PositionAdapter extends ArrayAdapter<String> {
		final Context context;
		final PositionListActivity activity = PositionListActivity.this;
		ArrayList<String> names;
		ArrayList<LatLng> positions;
		
		public PositionAdapter(Context context, ArrayList<String> names, ArrayList<LatLng> positions) {
			super(context, R.layout.listview_positionlist, names);
			this.context = context;
			this.names = names;
			this.positions = positions;
		}
		
		@Override
		public View getView(int listItemIndex, View ignore, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View listItem = inflater.inflate(R.layout.listview_positionlist, parent, false);

			PositionClickListener clickListener = new PositionClickListener(this, listItemIndex);
			TextView textView1 = (TextView) listItem.findViewById(R.id.pos_name);
			TextView textView2 = (TextView) listItem.findViewById(R.id.pos_lat);
			TextView textView3 = (TextView) listItem.findViewById(R.id.pos_lon);
			textView1.setOnClickListener(clickListener);
			textView2.setOnClickListener(clickListener);
			textView3.setOnClickListener(clickListener);

			ImageButton button = (ImageButton) listItem.findViewById(R.id.delButton);
			LatLng position = positions.get(listItemIndex);
			button.setOnClickListener(new DeleteClickListener(this, listItemIndex));			
			
			textView1.setText(names.get(listItemIndex));
			textView2.setText(String.format("%.4f", position.latitude));
			textView3.setText(String.format("%.4f", position.longitude));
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
