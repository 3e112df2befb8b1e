/*
 * Lists the location updates stored locally and sends the pending ones to the server when the
 * screen opens and on each swipe-down. Each refresh reloads the list from getUpdategridview. When
 * a network is up, it reads getUpdateDetails and starts one Asynctask per row with the
 * updatelocation action. The spinner is turned off right after the tasks start, not when they
 * finish. locationupdated writes a key, time and location back through serverupdate.
 */
package com.dorbevik.mypayrollmaster;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Update_Location extends Activity implements
SwipeRefreshLayout.OnRefreshListener {

	
	ListView list;
	Madapter adapter;
	DataBase_Helper dbHelper;
	ArrayList<Locations> locationList;
	/**
	 * Holds the tasks of the latest upload, replaced on each refresh that finds rows.
	 */
	Asynctask[] webservice;
	
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewdata);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		
		list = (ListView) findViewById(R.id.log);

		dbHelper = new DataBase_Helper(getApplicationContext());

		// The list is filled here for the first draw, and swipe_list refills it straight after.
		locationList = dbHelper.getUpdategridview();

		adapter = new Madapter(Update_Location.this, locationList);

		list.setAdapter(adapter);
		
		swipeRefreshLayout.setOnRefreshListener(this);
		
		 // post runs once the layout is attached, so the spinner shows and the first upload starts
		 // without a swipe.
		 swipeRefreshLayout.post(new Runnable() {
             @Override
             public void run() {
                 swipeRefreshLayout.setRefreshing(true);
                 swipe_list();
             }
         });

	}

	
	
	
	@Override
	public void onRefresh() {

		swipe_list();
	}
	
	/**
	 * Rebuilds the adapter from the database and then, if a network is up, uploads pending rows.
	 * Offline, it shows a toast and stops the spinner itself.
	 */
	private void swipe_list() {

		swipeRefreshLayout.setRefreshing(true);
		
		locationList = dbHelper.getUpdategridview();

		adapter = new Madapter(Update_Location.this, locationList);

		list.setAdapter(adapter);
		
		boolean test = isInternetOn();
		if (test) {
			location_update();
		} else {
			Toast.makeText(Update_Location.this, "Network Problem", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	private Boolean exit = false;

	// check internet

	public boolean isInternetOn() {
		// get Connectivity Manager object to check connection
		ConnectivityManager connec;

		// Same rule as in PayrollActivity: true only for a mobile or Wi-Fi state of CONNECTED or
		// CONNECTING. Null info from a missing radio counts as not connected.
		connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device without a mobile radio (or without Wi-Fi) has no info for that type
		NetworkInfo mobileInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// Check for network connections

		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING
				|| wifi == NetworkInfo.State.CONNECTING
				|| wifi == NetworkInfo.State.CONNECTED) {

			// if connected with internet

			return true;

		} else if (mobile == NetworkInfo.State.DISCONNECTED
				|| wifi == NetworkInfo.State.DISCONNECTED) {

			return false;
		}
		return false;
	}

	/**
	 * Passes a key, time and location straight to serverupdate.
	 */
	public void locationupdated(
			String key, String time, String location) {
		dbHelper.serverupdate(
				key, time, location);

	}

	/**
	 * Sends each row from getUpdateDetails as its own request and does not wait for replies. With
	 * zero rows, no task starts and the cursor is still closed.
	 */
	public void location_update() {
		Cursor curv = dbHelper.getUpdateDetails();

		int ab = curv.getCount();

		if (ab != 0) {

			webservice = new Asynctask[ab];

			for (int i = 0; i < ab; i++) {
				// The cursor starts before row 0, so each moveToNext lands on the next of the ab
				// counted rows.
				curv.moveToNext();
				int kid = curv.getInt(curv
						.getColumnIndex("update_pkey"));

				String user = curv.getString(curv
						.getColumnIndex("user_id"));

				String utime = curv.getString(curv
						.getColumnIndex("update_location_time"));

				String hlocte = curv.getString(curv
						.getColumnIndex("location"));

				String hlt = curv.getString(curv
						.getColumnIndex("latitude"));

				String hlng = curv.getString(curv
						.getColumnIndex("longitude"));

				List<NameValuePair> location_details = new ArrayList<NameValuePair>();

				location_details.add(new BasicNameValuePair("action",
						"updatelocation"));

				// The local update_pkey is sent as mob_location_pkey, and update_location_time is
				// sent as created_time.
				location_details.add(new BasicNameValuePair(
						"mob_location_pkey", Integer.toString(kid)));

				location_details
						.add(new BasicNameValuePair("user_id", user));

				location_details.add(new BasicNameValuePair("created_time",
						utime));
				location_details.add(new BasicNameValuePair("latitude", hlt));

				location_details
						.add(new BasicNameValuePair("longitude", hlng));

				location_details
						.add(new BasicNameValuePair("location", hlocte));

				webservice[i] = new Asynctask(Update_Location.this);
				webservice[i].action = "updates_tables";
				webservice[i].data = location_details;
				webservice[i].execute();

			}

		}
		curv.close();
		
		// The spinner is cleared as soon as the tasks are started, while their requests may still
		// be running.
		swipeRefreshLayout.setRefreshing(false);
	}

}
