/*
 * Asks a web time zone service for the zone at a coordinate and time, then hands the result to
 * MainActivity. getInstance keeps one shared instance and overwrites its coordinate, timestamp and
 * activity on each call. start then runs one TimezoneFetchTask at a time, guarded by the running
 * flag. A task's request URL keeps the values current when the task is created, but its callbacks
 * read the activity field when they run, so results go to the activity last passed to getInstance.
 * Each finished fetch gives the activity one message and one setTimezone call, falling back to the
 * device default on failure.
 */
package com.tallenor.sunlocator.app.MainActivity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tallenor.sunlocator.lite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TimezoneLookup {	
	MainActivity activity;
	boolean     running   = false;
	double      latitude;
	double      longitude;
	long        timestamp;
	private static TimezoneLookup instance;
	String      apiKey    = "";
	
	/**
	 * dt is in milliseconds and is stored as seconds, so 90000 becomes 90. The API key comes from
	 * the manifest meta-data entry "com.google.android.timezone.API_KEY"; if the package lookup
	 * fails, the key stays empty.
	 */
	private TimezoneLookup(double lat, double lng, long dt, MainActivity act) {
		this.latitude  = lat;
		this.longitude = lng;
		this.timestamp = (int)(dt/1000);
		this.activity  = act;
		
		PackageManager manager;
		try {
		    manager = activity.getPackageManager();
		    ApplicationInfo info = manager.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		    Bundle bundle = info.metaData;
		    this.apiKey = (String)bundle.get("com.google.android.timezone.API_KEY");
		} catch ( PackageManager.NameNotFoundException etc) {
		}
	}

	/**
	 * Synchronised so that two callers cannot both create an instance. Later calls reuse the
	 * instance and only update its fields; a task already created keeps the old coordinate and
	 * timestamp in its URL.
	 */
	public synchronized static TimezoneLookup getInstance(double lat, double lng, long dateTime, MainActivity act) {		
		if ( TimezoneLookup.instance == null ) {
			TimezoneLookup.instance = new TimezoneLookup(lat, lng, dateTime, act);
		}
		else {
			instance.latitude = lat;
			instance.longitude = lng;
			instance.timestamp = (int)(dateTime/1000);
			instance.activity = act;
		}

	    return TimezoneLookup.instance;
	}

	private class TimezoneFetchTask extends AsyncTask<String, String, JSONObject> {
		/**
		 * Built when the task is created, so it takes the values of that moment. Locale.ROOT with
		 * four decimals always gives a dot separator, e.g. 51.1789,-1.8262. The service's address
		 * is a setting, the system property below, by default Google's.
		 */
		String url = System.getProperty("com.tallenor.sunlocator.timezone.server", "https://maps.googleapis.com")+"/maps/api/timezone/json?location="+String.format(Locale.ROOT, "%.4f", latitude)+","+String.format(Locale.ROOT, "%.4f", longitude)+"&timestamp="+timestamp+"&key="+apiKey;
		
		@Override
		protected JSONObject doInBackground(String... args) {
			HttpURLConnection 	urlConnection = null;
			BufferedReader 		reader = null;
			JSONObject			data = null;
		            
			// Make the lookup take at least 3 seconds.
			long start = System.currentTimeMillis();
			
            try {
                URL url = new URL(this.url);

                urlConnection = (HttpURLConnection) url.openConnection();
    			urlConnection.setConnectTimeout(5000);
    			urlConnection.connect();
    			
                InputStream inputStream = urlConnection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String dataStr;
                while ((dataStr = reader.readLine()) != null) {
                    buffer.append(dataStr + "\n");
                }
                
                data = new JSONObject(buffer.toString());
            } catch (MalformedURLException mueException) {
            		mueException.printStackTrace();
            	} catch (SocketTimeoutException steException) {
            		steException.printStackTrace();
            	} catch (IOException ioException) {
            		ioException.printStackTrace();
                } catch (JSONException jsonException) {
                	jsonException.printStackTrace();
				} finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }

                // For example, a request that takes 1200 ms sleeps another 1800 ms; one that takes
                // 3000 ms or more does not sleep.
                long end = System.currentTimeMillis();
                long timediff = end - start;
            	if ( timediff < 3000 ) {
	            	try {
	            		Thread.sleep(3000 - timediff); 
	            	} catch (InterruptedException ioException) {
	            		ioException.printStackTrace();
	            	}
            	}
            }
            
            return data;
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			super.onPostExecute(data);
			
			running = false;
			
			if ( data == null ) {
				activity.showMessage(activity.getString(R.string.TimezoneServerError));
				activity.setTimezone(TimeZone.getDefault());
			}
			else {
				try {
					String id = data.getString("timeZoneId");
					if ( Arrays.asList(TimeZone.getAvailableIDs()).contains(id) ) {
						TimeZone tz = TimeZone.getTimeZone(id);
						activity.setTimezone(tz);
						activity.showMessage(activity.getString(R.string.MainTitleTimezone) + ": "+tz.getDisplayName());
					} else {
						System.out.println("Error: "+id+" not valid");
						activity.showMessage(activity.getString(R.string.TimezoneServerError));
						activity.setTimezone(TimeZone.getDefault());
					}
				} catch (JSONException jsonException) {
	            	try {
	            		String error = data.getString("status");
	            		jsonException.printStackTrace();
						activity.showMessage(activity.getString(R.string.TimezoneServerError)+" : '"+error+"'");
						activity.setTimezone(TimeZone.getDefault());
	            	} catch (JSONException ex) {
	            		ex.printStackTrace();
						activity.showMessage(activity.getString(R.string.TimezoneServerError));
						activity.setTimezone(TimeZone.getDefault());
	            	}
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showTimezoneLoading();
		}	
	}

	/**
	 * Ignores calls while a fetch is in flight. AsyncTask requires execute to be called from the
	 * main thread.
	 */
	public void start() {
		if ( running == true ) return;
		running = true;
		new TimezoneFetchTask().execute();
	}
}
