/*
 * Main attendance screen. On start it reads the punch type from the database, the user id and
 * name, and the saved profile picture. The user can check in by GPS, open the leave, tab, help,
 * about and password screens, refresh branches, or log out. A check-in reads coordinates from the
 * GPS helper, and if they are still zero it waits five seconds on a background timer. It then runs
 * Check_IN on the UI thread, which records an IN row locally and, if a network is up, sends every
 * pending auditor row before moving to the CheckOut screen. Logout records a LOGOUT history row,
 * sends pending history rows when online, clears the MyPref preferences and returns to
 * Main_Activity. The async tasks get this activity as their argument, and its public methods write
 * results into the local database or close the progress dialog.
 */
package com.dorbevik.mypayrollmaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayrollActivity extends ActionBarActivity {
	DataBase_Helper dbHelper;
	Button leave, chkin, inshow;
	GPS_locator gps;
	String k, l, result;
	/**
	 * Latest coordinates. They are written on the UI thread and on the Timer thread during the
	 * check-in wait, and read by Timer_Tick; 0,0 is taken to mean no fix yet.
	 */
	double lat, lng;
	/**
	 * sd is the id sent as user_id in every request and local row. type is the punch type read in
	 * onCreate: W opens leave, O needs a branch within range, and M checks in from anywhere.
	 */
	String sd, user, type;
	TextView loca_status, user_name;
	ImageView Viewimage;
	Location location;
	AVLoadingIndicatorDialog dialog;
	LinearLayout in, hid;
	ArrayList<HashMap<String, String>> userList;

	private static LocationManager locationManager;

	/**
	 * Set by the first back press and cleared by a Handler 3 seconds later, so only a second press
	 * inside that window leaves the app.
	 */
	private Boolean exit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		dbHelper = new DataBase_Helper(getApplicationContext());
		dialog = new AVLoadingIndicatorDialog(this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// Only the first row of the punch-type cursor is read; if it has no rows, type stays null
		// and Check_IN does nothing.
		Cursor cd = dbHelper.Punch_type();

		if (cd != null && cd.moveToFirst()) {
			type = cd.getString(cd.getColumnIndex("punch_type"));

		}
		cd.close();
		// onCreate does not return after starting Leave_Activity, so this screen is still set up
		// and stays beneath it.
		if ("W".equals(type)) {
			Intent intent = new Intent(getApplicationContext(),
					Leave_Activity.class);
			startActivity(intent);

		}
		gps = new GPS_locator(getApplicationContext());
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		// The location-settings prompt is shown at startup when the GPS provider is off, and again
		// on any check-in attempt while it is off.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			showInputDialogue();
		}

		loca_status = (TextView) findViewById(R.id.l_status);
		hid = (LinearLayout) findViewById(R.id.hide);

		Viewimage = (ImageView) findViewById(R.id.cmp_logo);

		inshow = (Button) findViewById(R.id.log3);
		chkin = (Button) findViewById(R.id.in);
		in = (LinearLayout) findViewById(R.id.Linearin);

		user_name = (TextView) findViewById(R.id.uname);

		SharedPreferences pref = getApplicationContext()
				.getSharedPreferences("MyPref", MODE_PRIVATE);
		sd = pref.getString("key_name1", null);

		user = pref.getString("key_name3", null);

		String username = dbHelper.userfname();
		user_name.setText(username);

		// getDir creates imageDir when it is missing; loadImageFromStorage then looks for
		// profile.jpg inside it.
		String ab = getDir("imageDir", MODE_PRIVATE).getAbsolutePath();

		loadImageFromStorage(ab);

		inshow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AndroidTab.class);
				startActivity(intent);

			}
		});

		chkin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (locationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// getLocation refreshes the helper's latitude and longitude before they are
					// copied, so a check-in uses a fresh reading rather than the one from
					// onResume.
					gps.getLocation();
					lat = gps.latitude;
					lng = gps.longitude;

					// check if GPS enabled
					if (gps.canGetLocation) {
						lat = gps.latitude;
						lng = gps.longitude;
						// Exactly 0,0 is treated as no fix. The user then waits five seconds
						// behind the dialog, and the coordinates are read once more.
						if (lat == 0 && lng == 0) {
							dialog.show();

							// give the GPS a few seconds to get a fix
							final Timer t = new Timer();
							t.schedule(new TimerTask() {
								public void run() {
									if (gps.canGetLocation) {
										lat = gps.latitude;
										lng = gps.longitude;

									}
									dialog.dismiss();
									TimerMethod();
									t.cancel();
								}
							}, 5 * 1000);

						}

						else {
							TimerMethod();

						}
					}

					else {

						// can't get location
						// GPS or Network is not enabled
						// Ask user to enable GPS/network in settings
						showInputDialogue();
					}

				} else {
					showInputDialogue();
				}
			}
		});

		leave = (Button) findViewById(R.id.leave);
		leave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The leave screen opens only when isInternetOn reports a mobile or Wi-Fi link;
				// otherwise only a toast is shown.
				boolean test1 = isInternetOn();
				if (test1) {
					Intent LEAVE = new Intent(getApplicationContext(),
							Leave_Activity.class);
					startActivity(LEAVE);

				} else {
					Toast.makeText(getApplicationContext(),
							"Network problem", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		gps.getLocation();
	}

	@Override
	public void onBackPressed() {
		if (exit) {
			// GPS is stopped on every back press, including the first one. onResume turns it back
			// on through getLocation.
			gps.stopUsingGPS();
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startMain.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			startActivity(startMain);
			finish();
		} else {
			gps.stopUsingGPS();
			Toast.makeText(getApplicationContext(), "Press back again to Exit.",
					Toast.LENGTH_SHORT).show();
			exit = true;
			// 3 * 1000 = 3000 ms after the first press, exit goes back to false. A press at 3.5 s
			// therefore only shows the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item2:
			dialog.show();
			// The LOGOUT row is written before the network check, so it is kept locally whether or
			// not it can be sent.
			dbHelper.addhistory(sd, "LOGOUT", time(), "0", "0", result, null);
			boolean test2 = isInternetOn();
			if (test2) {
				dialog.show();
				logout_details();

			} else {
				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences("MyPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// clear removes every key in MyPref, including the user id read into sd, so the
				// next start needs a new login.
				editor.clear();
				editor.commit();
				Intent sendStuff = new Intent(getApplicationContext(),
						Main_Activity.class);
				startActivity(sendStuff);
				finish();
			}

			return true;

		case R.id.item3:
			Intent send3 = new Intent(getApplicationContext(), Help.class);
			startActivity(send3);

			return true;
		case R.id.item4:
			Intent send = new Intent(getApplicationContext(), About.class);
			startActivity(send);

			return true;
		case R.id.item5:
			Intent forgott = new Intent(this, Password_Changed.class);
			startActivity(forgott);
			return true;
		case R.id.item6:
			dialog.show();

			boolean gss = isInternetOn();
			if (gss) {
				// the branches are replaced, and the update reported, when the web service's list arrives
				add_Branches();
			} else {
				dialog.dismiss();
				Toast.makeText(this, "Problem with your network",
						Toast.LENGTH_SHORT).show();
			}

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * Records an IN check-in for the current lat and lng. Type O must pass the branch distance
	 * check; type M skips it; any other type, null included, does nothing.
	 */
	public void Check_IN() {

		// in type only O is responsible
		// if in type is O it will perform the following job
		if ("O".equals(type)) {
			k = String.valueOf(lat);
			l = String.valueOf(lng);
			// The check-in goes ahead only when distanceToBranch returns less than 100. At 99.9 it
			// proceeds; at 100 or more it shows the toast.
			if (dbHelper.distanceToBranch(lat, lng) < 100.00f) {
				// The IN row is stored before the upload, so offline check-ins are kept and the
				// CheckOut screen opens either way.
				dbHelper.auditor(sd, time(), "IN", result, k, l);

				boolean ac = isInternetOn();
				if (ac) {
					dialog.show();
					updatecheckinserver();

				} else {
					Intent hji = new Intent(PayrollActivity.this,
							CheckOut.class);

					startActivity(hji);
					finish();

				}

			} else {
				Toast.makeText(this,
						"You are not in the permitted location to Check in",
						Toast.LENGTH_SHORT).show();

			}
		}

		// if in type is M this will execute
		else if ("M".equals(type)) {
			k = String.valueOf(lat);
			l = String.valueOf(lng);

			dbHelper.auditor(sd, time(), "IN", result, k, l);

			boolean ac = isInternetOn();
			if (ac) {
				dialog.show();
				updatecheckinserver();

			} else {
				Intent hji = new Intent(PayrollActivity.this, CheckOut.class);

				startActivity(hji);
				finish();

			}

		}

	}

	/**
	 * Runs on the UI thread after the GPS read or the five-second wait. If there is still no fix,
	 * it only updates the status text and does not check in.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {

			if ((lat == 0.0) && (lng == 0.0)) {
				loca_status.setText("GPS not reachable. Please try from outdoors");

			} else {

				Check_IN();

			}
		}
	};

	private void TimerMethod() {
		this.runOnUiThread(Timer_Tick);
	}

	/**
	 * Asks the server for the branch list of user sd. The task is kept in webservice, and each
	 * call replaces the one before.
	 */
	protected void add_Branches() {

		List<NameValuePair> details = new ArrayList<NameValuePair>();

		details.add(new BasicNameValuePair("action", "listbranches"));
		details.add(new BasicNameValuePair("user_id", sd));

		webservice = new Async_Branch(this);
		webservice.action = "payroll";
		webservice.data = details;
		webservice.execute();

	}

	/**
	 * Closes the progress dialog and stores one branch record with the values received.
	 */
	public void update_branches(String companyCode, String branchCode, String branchName,
			String address, String city, String state, String pincode,
			String latitude, String longitude, String status, String deleted) {

		dialog.dismiss();
		dbHelper.add_Branchs(companyCode, branchCode, branchName, address, city, state,
				pincode, latitude, longitude, status, deleted);

	}

	/**
	 * web holds the tasks of the latest upload batch and is replaced by each call to
	 * updatecheckinserver or logout_details.
	 */
	Asyncclass[] web;
	Async_Branch webservice;

	/**
	 * Sends every row from getAuditorDetails as a markattendance request, one Asyncclass per row,
	 * all started without waiting for replies. It then closes the cursor and dialog and moves to
	 * CheckOut. With zero rows it returns without starting a task or leaving this screen.
	 */
	protected void updatecheckinserver() {

		Cursor cursor = dbHelper.getAuditorDetails();
		int ab = cursor.getCount();
		if (ab != 0) {
			web = new Asyncclass[ab];
			for (int i = 0; i < ab; i++) {
				// A new cursor sits before its first row, so the first moveToNext lands on row 0.
				// The loop visits exactly getCount rows.
				cursor.moveToNext();
				int pk = cursor.getInt(cursor
						.getColumnIndex("auditor_pkey"));
				// This local user hides the field of the same name and takes the user_id stored
				// with the row.
				String user = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String ti = cursor.getString(cursor
						.getColumnIndex("time_check"));
				String ip = cursor.getString(cursor
						.getColumnIndex("in_out"));
				String lo = cursor.getString(cursor
						.getColumnIndex("location"));
				String ltude = cursor.getString(cursor
						.getColumnIndex("latitude"));
				String longituf = cursor.getString(cursor
						.getColumnIndex("longitude"));
				String uptimed = cursor.getString(cursor
						.getColumnIndex("uploaded_time"));

				List<NameValuePair> details1 = new ArrayList<NameValuePair>();

				details1.add(new BasicNameValuePair("action", "markattendance"));

				details1.add(new BasicNameValuePair("auditor_pkey", Integer
						.toString(pk)));

				details1.add(new BasicNameValuePair("user_id", user));

				details1.add(new BasicNameValuePair("time_check", ti));

				details1.add(new BasicNameValuePair("in_out", ip));
				details1.add(new BasicNameValuePair("latitude", ltude));
				details1.add(new BasicNameValuePair("longitude", longituf));
				details1.add(new BasicNameValuePair("location", lo));
				// uploaded_time is sent as read, so it may be null for rows not yet confirmed.
				details1.add(new BasicNameValuePair("uploaded_time", uptimed));

				Log.d("details100", details1.toString());

				web[i] = new Asyncclass(this);
				web[i].action = "check_in";
				web[i].data = details1;
				web[i].execute();

			}
			cursor.close();
			dialog.dismiss();
			Intent sendStuff = new Intent(PayrollActivity.this, CheckOut.class);

			startActivity(sendStuff);

			finish();
		}

	}

	/**
	 * Formats the current moment in the default time zone with a 24-hour clock, so 3 PM appears as
	 * 15 in the HH part. Every local row and request uses this format.
	 */
	public String time() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());

		return formattedDate;

	}

	private static final int NEW_MENU_ID = Menu.FIRST + 1;


	/**
	 * Returns true when either the mobile or the Wi-Fi network is CONNECTED or CONNECTING, and
	 * false in every other state. For example, Wi-Fi absent (null) and mobile DISCONNECTED gives
	 * false.
	 */
	public boolean isInternetOn() {
		boolean haveConnectedWifi = false;

		// get Connectivity Manager object to check connection
		ConnectivityManager connec;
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

			haveConnectedWifi = true;

		} else if (mobile == NetworkInfo.State.DISCONNECTED
				|| wifi == NetworkInfo.State.DISCONNECTED) {
			haveConnectedWifi = false;

		}

		return haveConnectedWifi;
	}

	/**
	 * Passes a row key, time and location through to updated_loc for the auditor table.
	 */
	public void updateauditor(String rkey, String rtime, String lc) {

		dbHelper.updated_loc(rkey, rtime, lc);

	}

	/**
	 * A null ut goes to updatehistory with only the key. Any other value goes to login_update
	 * together with lt.
	 */
	public void Logout_History(String ky, String ut, String lt) {

		if (ut == null) {
			dbHelper.updatehistory(ky, ut);
		} else {
			dbHelper.login_update(ky, ut, lt);
		}

	}

	/**
	 * Checks the network again. Online with history rows, it sends each row as an access request,
	 * then clears MyPref and returns to Main_Activity. Online with no rows, it does neither.
	 * Offline, it clears and leaves without sending.
	 */
	protected void logout_details() {

		boolean eg = isInternetOn();
		if (eg) {
			Cursor cur = dbHelper.gethistory();
			int ad = cur.getCount();

			if (ad != 0) {
				web = new Asyncclass[ad];
				for (int i = 0; i < ad; i++) {
					// Same cursor walk as in updatecheckinserver: one moveToNext per counted row,
					// starting before row 0.
					cur.moveToNext();
					int hkey = cur.getInt(cur
							.getColumnIndex("history_pkey"));

					String htme = cur.getString(cur
							.getColumnIndex("access_time"));

					String xz = cur.getString(cur
							.getColumnIndex("user_id"));

					String hty = cur.getString(cur
							.getColumnIndex("history_type"));

					String hlocte = cur.getString(cur
							.getColumnIndex("location"));

					String hlt = cur.getString(cur
							.getColumnIndex("latitude"));

					String hlng = cur.getString(cur
							.getColumnIndex("longitude"));

					String me = cur.getString(cur
							.getColumnIndex("uploaded_time"));

					List<NameValuePair> logoutdetails = new ArrayList<NameValuePair>();

					logoutdetails.add(new BasicNameValuePair("action", "access"));

					logoutdetails.add(new BasicNameValuePair("history_pkey",
							Integer.toString(hkey)));

					logoutdetails.add(new BasicNameValuePair("history_type",
							hty));

					logoutdetails.add(new BasicNameValuePair("user_id", xz));

					logoutdetails.add(new BasicNameValuePair("access_time",
							htme));
					logoutdetails.add(new BasicNameValuePair("latitude", hlt));

					logoutdetails
							.add(new BasicNameValuePair("longitude", hlng));

					logoutdetails
							.add(new BasicNameValuePair("location", hlocte));

					logoutdetails.add(new BasicNameValuePair("uploaded_time",
							me));

					web[i] = new Asyncclass(this);
					web[i].action = "logout";
					web[i].data = logoutdetails;
					web[i].execute();
				}

				cur.close();
				dialog.dismiss();

				SharedPreferences pref = getApplicationContext()
						.getSharedPreferences("MyPref", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.clear();
				editor.commit();
				Intent sendStuff = new Intent(getApplicationContext(),
						Main_Activity.class);
				startActivity(sendStuff);
				finish();
			}
		} else {

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("MyPref", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.clear();
			editor.commit();
			Intent sendStuff = new Intent(getApplicationContext(),
					Main_Activity.class);
			startActivity(sendStuff);
			finish();

		}

	}

	/**
	 * A missing profile.jpg throws FileNotFoundException, an IOException. That failure only prints
	 * the trace and leaves the layout's image in place.
	 */
	public void loadImageFromStorage(String path) {
		try {

			File f = new File(path, "profile.jpg");
			FileInputStream in = new FileInputStream(f);
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			Viewimage.setImageBitmap(b);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes the progress dialog and shows a long toast; the local data is left unchanged.
	 */
	public void stop_pdialogue() {

		dialog.dismiss();

		Toast.makeText(this, "Contact administrator", Toast.LENGTH_LONG).show();

	}

	/**
	 * The prompt cannot be cancelled and has only an Enable button, which opens the system
	 * location settings.
	 */
	protected void showInputDialogue() {

		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View promptView = layoutInflaterAndroid.inflate(
				R.layout.input_dialogue, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);
		alertDialogBuilder.setTitle("Location Services Disabled");

		final TextView view = (TextView) promptView.findViewById(R.id.coded);

		alertDialogBuilder.setCancelable(false).setPositiveButton("Enable",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);

					}
				});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

}
