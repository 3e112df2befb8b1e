/*
 * Base class of the Robolectric tests. Before each test it starts the web service, gives the phone
 * an IMEI, network time, GPS and Wi-Fi, and opens the app's database. Tests then switch the
 * network, GPS or device kind, feed GPS fixes, and drive screens through login and open. started
 * consumes screens from the application's started-activity queue, so each call checks the next
 * screen in order. waitFor lets background requests finish by polling while the main looper runs.
 */
package com.dorbevik.mypayrollmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

// The phone that the tests drive: its IMEI, network, GPS and clock setting, against the web-service stand-in
@RunWith(RobolectricTestRunner.class)
public abstract class Phone {
	/**
	 * The branch point used for fixes; the tests expect check-in within 100 m of it.
	 */
	static final double BRANCH_LAT = 12.9716, BRANCH_LNG = 77.5946;
	/**
	 * The device id that TelephonyManager reports; LoginTest checks that it does not appear in the
	 * log.
	 */
	static final String IMEI = "356938035643809";
	Application app;
	DataBase_Helper db;

	@Before
	public void phone() throws Exception {
		WebService.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		// AUTO_TIME 1 means the clock follows the network, which keeps the date-and-time dialog
		// away.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
		gps(true);
		online(true);
		// Opens the app's own database, so tests can read and seed its tables directly.
		db = new DataBase_Helper(app);
	}

	void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, on, state);
		// Off means no active network at all, which isInternetOn reads as false.
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Mobile data is always reported down, so Wi-Fi is the only network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	// A tablet: no telephony, so no device id and no mobile network
	void tablet() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// Removes the mobile entry outright, so a lookup of TYPE_MOBILE gets null.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	void gps(boolean on) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	void fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// The fix goes to whatever is listening on the GPS provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	// Runs the main looper until the condition holds, while the app's AsyncTasks talk to the web service
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds with a 50 ms sleep, about 10 s plus the idle time, before failing.
		for (int i = 0; i < 200; i++) {
			// Idling runs posted main-thread work, such as AsyncTask results, before the condition
			// is tested.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("Timed out waiting for " + what);
	}

	// Waits for the app to start the given screen and returns its intent
	Intent started(Class<? extends Activity> screen) throws InterruptedException {
		// peek waits without consuming; get then removes the intent, so the next call sees the
		// screen started after it.
		waitFor(screen.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	<T extends Activity> T open(Class<T> screen) throws InterruptedException {
		// Builds the screen from the intent the app sent, so its extras reach it.
		return Robolectric.buildActivity(screen, started(screen)).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static CharSequence error(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getError();
	}

	// The login screen: id, password and the code that it shows, then Login
	Main_Activity login(String user, String password) {
		Main_Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		type(screen, R.id.lg1, user);
		type(screen, R.id.lg2, password);
		// Copies the code the screen displays, so the code check passes.
		type(screen, R.id.lg5, text(screen, R.id.lg4));
		screen.findViewById(R.id.lg3).performClick();
		return screen;
	}

	// A first login that lands on the check-in screen
	PayrollActivity checkInScreen(String user, String password) throws InterruptedException {
		login(user, password);
		return open(PayrollActivity.class);
	}

	static String toast() {
		// Text of the latest toast, or null when none has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", dialog);
		return dialog;
	}

	// The dialog's positive button; its listener runs on the main looper
	static void yes() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	static int count(Cursor cursor) {
		// The cursor is closed after counting, so callers can pass a fresh query inline.
		int n = cursor.getCount();
		cursor.close();
		return n;
	}
}
