/*
 * Lets a signed-in user check out of attendance and record their current location from GPS
 * coordinates. Button handlers read the shared GPS_locator. When the first reading is 0,0 they
 * show a progress dialog, retry once after ten seconds on a Timer thread, and then return to the
 * UI thread through the Timer_Tick or Location_Tick runnables. Check-outs and location updates are
 * written to the local database before any upload. When a mobile or Wi-Fi connection is up or
 * coming up, each row the helper returns is sent to the server on its own Asynctask. The handlers
 * set lat and lng, and Check_out and updateLocation read them together with sd.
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
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CheckOut extends ActionBarActivity {
	/**
	 * Holds the upload tasks of the latest batch. Each upload method replaces the array with one
	 * sized to its cursor's row count.
	 */
	Asynctask[] webservice;
	/**
	 * sd is the user key read from preferences. type is the punch type from the database: with "O"
	 * a check-out needs a distance under 100 to the branch, and with "M" it is allowed anywhere.
	 */
	String flag, k, l, result, sd, type;
	AVLoadingIndicatorDialog pdialogue;
	DataBase_Helper dbHelper;
	Button outshow, updte, chkout, request;
	TextView locs_status, user_name;
	private static LocationManager locationManager;
	GPS_locator gps;
	/**
	 * The last coordinates read from gps, where the pair 0,0 means no fix yet. They are written
	 * from Timer threads as well as from the UI thread.
	 */
	double lat, lng;
	/**
	 * Set by the first back press and cleared three seconds later by a Handler.
	 */
	private Boolean exit = false;
	ImageView img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.checkout);

		pdialogue = new AVLoadingIndicatorDialog(this);
		pdialogue.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dbHelper = new DataBase_Helper(getApplicationContext());
		// Only the first row's punch_type is used.
		Cursor cd = dbHelper.Punch_type();
		if (cd != null && cd.moveToFirst())
			type = cd.getString(cd.getColumnIndex("punch_type"));
		cd.close();

		gps = new GPS_locator(getApplicationContext());
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Prompts at launch to enable GPS. The buttons check again on each press.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			showInputDialogue();

		
		locs_status = (TextView) findViewById(R.id.l_status2);
		outshow = (Button) findViewById(R.id.viewaa);
		updte = (Button) findViewById(R.id.updloc);
		chkout = (Button) findViewById(R.id.chkout);
		request = (Button) findViewById(R.id.leace);
		user_name = (TextView) findViewById(R.id.uname);

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				"MyPref", MODE_PRIVATE);

		// Null when nothing is stored under key_name1. It is passed as-is into the local records.
		sd = pref.getString("key_name1", null);
		String username = dbHelper.userfname();
		user_name.setText(username);
		
		img = (ImageView) findViewById(R.id.chk_logo);
		 String ab = getDir("imageDir", MODE_PRIVATE).getAbsolutePath();
		 
		 // Shows profile.jpg from the app-private imageDir directory as the logo, if the file
		 // exists.
		 loadImageFromStorage(ab);

		outshow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AndroidTab.class);
				startActivity(intent);
			}
		});

		request.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the network check result is not used; the leave screen always opens
				isInternetOn();
				boolean lv = true;
				if (lv) {
					Intent leave = new Intent(getApplicationContext(),
							Leave_Activity.class);
					startActivity(leave);
				} else {
					Toast.makeText(getApplicationContext(), "Network Problem",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		updte.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the check-out button, this handler reads the cached coordinates without
				// calling gps.getLocation first.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					if (gps.canGetLocation) {
						lat = gps.latitude;
						lng = gps.longitude;
						// With no fix, it waits 10000 ms once on a Timer thread and re-reads. It
						// continues even if the fix is still 0,0, because Location_Tick reports
						// that case.
						if (lat == 0 && lng == 0) {
							pdialogue.show();
							final Timer t = new Timer();
							t.schedule(new TimerTask() {
								public void run() {

									if (gps.canGetLocation) {
										lat = gps.latitude;
										lng = gps.longitude;
									}
									pdialogue.dismiss();
									// Ends the Timer's background thread after its single run.
									t.cancel();
									// The timer thread cannot touch views, so this hands off to
									// Location_Tick on the UI thread.
									LocationTimerMethod();
								}
							}, 10000);
						} else
							LocationTimerMethod();

					} else
						showInputDialogue();

				} else
					showInputDialogue();

			}
		});

		chkout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					// Asks the locator to refresh before reading, so a stale 0,0 may be replaced
					// right away.
					gps.getLocation();
					lat = gps.latitude;
					lng = gps.longitude;

					if (gps.canGetLocation) {
						lat = gps.latitude;
						lng = gps.longitude;

						if (lat == 0 && lng == 0) {
							pdialogue.show();
							final Timer t = new Timer();

							t.schedule(new TimerTask() {
								public void run() {

									if (gps.canGetLocation) {
										lat = gps.latitude;
										lng = gps.longitude;
									}
									pdialogue.dismiss();
									// Moves the result check to the UI thread through Timer_Tick.
									TimerMethod();
									t.cancel();
								}
							}, 10000);
						} else {
							pdialogue.dismiss();
							TimerMethod();
						}
					} else
						showInputDialogue();

				} else
					showInputDialogue();
			}
		});
	}

	protected void onResume() {
		super.onResume();
		// Requests a location again when the screen returns, for example after the user enables
		// GPS in settings.
		gps.getLocation();
	}

	public void onBackPressed() {
		// Two presses within three seconds leave the app. The first stops GPS and arms exit; the
		// second opens the home screen and finishes this activity.
		if (exit) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startMain.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			startActivity(startMain);
			finish();

		} else {
			gps.stopUsingGPS();
			Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT)
					.show();
			exit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					exit = false;
				}
			}, 3 * 1000);
		}
	}

	/**
	 * Runs on the UI thread after a GPS wait. With a fix it asks the user to confirm check-out;
	 * otherwise it shows the outdoors hint.
	 */
	private Runnable Timer_Tick = new Runnable() {

		@Override
		public void run() {
			if (lat == 0 && lng == 0) {
				locs_status
						.setText("GPS not reachable. Please try from outdoors.");
			} else {
				OpenAlert();
			}
		}
	};

	private void TimerMethod() {
		runOnUiThread(Timer_Tick);
	}

	/**
	 * Returns the current local time as yyyy-MM-dd HH:mm:ss on a 24-hour clock, used as the
	 * timestamp of each local record.
	 */
	public String time() {

		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		return formattedDate;

	}

	/**
	 * Records a check-out at the current lat and lng. It then uploads when online or returns to
	 * PayrollActivity when offline. A type other than "O" or "M" does nothing.
	 */
	public void Check_out() {

		k = String.valueOf(lat);
		l = String.valueOf(lng);

		if (type.equals("O")) {

			// With type "O" the record is saved only when the helper's distance to the branch is
			// under 100. At 100 or more, only the toast is shown and nothing is stored.
			if (dbHelper.distanceToBranch(lat, lng) < 100) {
				k = String.valueOf(lat);
				l = String.valueOf(lng);

				// Saved before the network check, so an offline check-out stays in the database
				// for a later upload.
				dbHelper.auditor(sd, time(), "OUT", result, k, l);

				boolean ac = isInternetOn();

				if (ac) {
					pdialogue.show();
					updatecheckoutserver();
				} else {
					Intent hji = new Intent(this, PayrollActivity.class);
					startActivity(hji);
					finish();
				}
			} else
				Toast.makeText(this,
						"You are not in the permitted location to check out",
						Toast.LENGTH_SHORT).show();
		}

		else if (type.equals("M")) {

			k = String.valueOf(lat);
			l = String.valueOf(lng);

			dbHelper.auditor(sd, time(), "OUT", result, k, l);

			boolean ac = isInternetOn();

			if (ac) {
				pdialogue.show();
				updatecheckoutserver();
			} else {
				Intent hji = new Intent(this, PayrollActivity.class);
				startActivity(hji);
				finish();
			}
		}
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network is connected or connecting. For
	 * example, mobile DISCONNECTED with Wi-Fi CONNECTED gives true. A missing network type gives a
	 * null state, which matches none of the tests.
	 */
	public boolean isInternetOn() {
		boolean ac = false;

		ConnectivityManager connec = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// a device without a mobile radio (or without Wi-Fi) has no info for that type
		NetworkInfo.State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		NetworkInfo.State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING
				|| wifi == NetworkInfo.State.CONNECTING
				|| wifi == NetworkInfo.State.CONNECTED) {
			ac = true;
		}

		else if (mobile == NetworkInfo.State.DISCONNECTED
				|| wifi == NetworkInfo.State.DISCONNECTED)

		{
		}
		return ac;
	}

	/**
	 * Closes the progress dialog and passes the row key, time and location unchanged to
	 * dbHelper.updated_loc.
	 */
	public void updatecheckout(String rkey, String rtime, String loc) {

		pdialogue.dismiss();
		dbHelper.updated_loc(rkey, rtime, loc);

	}

	/**
	 * Works like updatecheckout, but stores through dbHelper.serverupdate.
	 */
	public void locationupdated(String rkey, String rtime, String loc) {

		pdialogue.dismiss();
		dbHelper.serverupdate(rkey, rtime, loc);

	}

	/**
	 * Builds one markattendance request per row from getAuditorDetails and starts each on its own
	 * Asynctask. It then returns to PayrollActivity without waiting for them. With no rows,
	 * nothing is sent and the screen stays open.
	 */
	protected void updatecheckoutserver() {

		Cursor cursor = dbHelper.getAuditorDetails();
		int ab = cursor.getCount();
		if (ab != 0) {
			webservice = new Asynctask[ab];
			for (int i = 0; i < ab; i++) {
				// The cursor starts before the first row, so moveToNext on each pass visits rows 0
				// through ab-1 in order.
				cursor.moveToNext();

				int py = cursor.getInt(cursor.getColumnIndex("auditor_pkey"));
				final String user = cursor.getString(cursor
						.getColumnIndex("user_id"));
				String te = cursor.getString(cursor
						.getColumnIndex("time_check"));
				String op = cursor.getString(cursor.getColumnIndex("in_out"));
				String lte = cursor
						.getString(cursor.getColumnIndex("location"));
				String ltt = cursor.getString(cursor
						.getColumnIndex("latitude"));
				String ln = cursor
						.getString(cursor.getColumnIndex("longitude"));
				String ume = cursor.getString(cursor
						.getColumnIndex("uploaded_time"));

				final List<NameValuePair> de1 = new ArrayList<NameValuePair>();
				de1.add(new BasicNameValuePair("action", "markattendance"));
				de1.add(new BasicNameValuePair("auditor_pkey", Integer
						.toString(py)));
				de1.add(new BasicNameValuePair("user_id", user));
				de1.add(new BasicNameValuePair("time_check", te));
				de1.add(new BasicNameValuePair("in_out", op));
				de1.add(new BasicNameValuePair("latitude", ltt));
				de1.add(new BasicNameValuePair("longitude", ln));
				de1.add(new BasicNameValuePair("location", lte));
				de1.add(new BasicNameValuePair("uploaded_time", ume));

				Log.d("check_data", de1.toString());

				webservice[i] = new Asynctask(CheckOut.this);
				webservice[i].action = "check_out";
				webservice[i].data = de1;
				webservice[i].execute();

			}
		
			// The tasks have only been started, not completed, when the dialog closes and the
			// activity finishes.
			pdialogue.dismiss();

			Intent send = new Intent(getApplicationContext(), PayrollActivity.class);
			startActivity(send);
			finish();
		}
		cursor.close();

	}
	
	
	/**
	 * Sends each row from getUpdateDetails as an updatelocation request on its own Asynctask, then
	 * reports success once all of them have started. With no rows it shows nothing and leaves the
	 * progress dialog as it is.
	 */
	public void location_update() {

		Cursor curv = dbHelper.getUpdateDetails();
		int ab = curv.getCount();
		if (ab != 0) {
			webservice = new Asynctask[ab];
			for (int i = 0; i < ab; i++) {
				curv.moveToNext();
				int kid = curv.getInt(curv.getColumnIndex("update_pkey"));
				final String user = curv.getString(curv
						.getColumnIndex("user_id"));
				String utime = curv.getString(curv
						.getColumnIndex("update_location_time"));
				String hlocte = curv
						.getString(curv.getColumnIndex("location"));
				String hlt = curv.getString(curv.getColumnIndex("latitude"));
				String hlng = curv.getString(curv.getColumnIndex("longitude"));

				final List<NameValuePair> location_details = new ArrayList<NameValuePair>();
				location_details.add(new BasicNameValuePair("action",
						"updatelocation"));
				location_details.add(new BasicNameValuePair(
						"mob_location_pkey", Integer.toString(kid)));
				location_details.add(new BasicNameValuePair("user_id", user));
				location_details.add(new BasicNameValuePair("created_time",
						utime));
				location_details
						.add(new BasicNameValuePair("latitude", hlt));
				location_details.add(new BasicNameValuePair("longitude", hlng));
				location_details.add(new BasicNameValuePair("location",
						hlocte));

				webservice[i] = new Asynctask(CheckOut.this);
				webservice[i].action = "UpdateLocation";
				webservice[i].data = location_details;
				webservice[i].execute();
			}
			pdialogue.dismiss();
		
			Toast.makeText(this, "Your location has been successfully updated", Toast.LENGTH_SHORT).show();
		}
		curv.close();

	}
	
	/**
	 * A missing file raises FileNotFoundException, an IOException, so the error is logged and the
	 * layout's image stays. If the file cannot be decoded, decodeStream returns null and the image
	 * view is cleared.
	 */
	public void loadImageFromStorage(String path)
	{

	    try {
	        File f=new File(path, "profile.jpg");
	        FileInputStream in = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(in);
	        in.close();
	        img.setImageBitmap(b);
	    } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
	    }

	}

	public void stop_pdialogue() {
		pdialogue.dismiss();
		Toast.makeText(this, "Contact administrator", Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds a dialog that back or an outside tap cannot dismiss. Its one button opens the system
	 * location settings, and returning from them triggers onResume.
	 */
	protected void showInputDialogue() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.input_dialogue, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);

		alertDialogBuilder.setTitle("Location Services Disabled");
		final TextView view = (TextView) promptView.findViewById(R.id.coded);
		// setup a dialog window
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Enable",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Yes runs Check_out with the current coordinates; No only closes the dialog.
	 */
	protected void OpenAlert() {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View promptView = layoutInflater.inflate(R.layout.open_alert, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setView(promptView);

		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Check_out();

					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

		// create an alert dialog
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Saves a location record locally, then uploads the location rows when online. Offline, the
	 * same success message is shown, because the record stays stored.
	 */
	public void updateLocation() {

		k = String.valueOf(lat);
		l = String.valueOf(lng);

		dbHelper.locationUpdate(sd, time(), result, k, l);

		boolean ac = isInternetOn();

		if (ac) {
			pdialogue.show();
			location_update();
		}

		else {
			pdialogue.dismiss();
			Toast.makeText(getApplicationContext(),
					"Your location Has Been Successfully Updated",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Runs on the UI thread after the update button's GPS wait. With a fix, it clears the status.
	 * If location rows are already waiting and the device is online, it first sends the check-out
	 * rows as well.
	 */
	private Runnable Location_Tick = new Runnable() {

		@Override
		public void run() {

			if (lat == 0 && lng == 0) {
				locs_status
						.setText("GPS not reachable. Please try from outdoors.");
			} else {
				locs_status.setText("");

				Cursor c = dbHelper.getUpdateDetails();
				int pending = c.getCount();
				c.close();

				// pending counts location-update rows before updateLocation adds the new one.
				if (pending == 0) {
					updateLocation();
				} else {
					boolean ch = isInternetOn();
					if (ch) {
						// updatecheckoutserver finishes this activity when it has rows to send,
						// and updateLocation still runs right after.
						updatecheckoutserver();
						updateLocation();
					} else
						updateLocation();
				}
			}
		}
	};

	private void LocationTimerMethod() {
		runOnUiThread(Location_Tick);
	}

}
