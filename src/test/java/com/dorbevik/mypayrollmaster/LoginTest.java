/*
 * Drives the login screen against the web service. It covers field and code checks, and a first
 * login that stores the user, the logo, a LOGIN history record and the branches. It also covers
 * later logins checked on the phone, failures counting up to a lock, and which screen a reopened
 * app lands on. Users differ by what the service returns for them: E100 goes to check-in, E300 to
 * the leave page, and E400 to a forced password change. The helpers read the stored user's row and
 * format past times for auditor rows.
 */
package com.dorbevik.mypayrollmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends Phone {

	@Test
	public void loginScreenShowsCodeAndFlagsEmptyFieldsAndWrongCode() {
		Main_Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		// The screen shows a four-character code that must be typed into lg5.
		assertEquals(4, text(screen, R.id.lg4).length());
		// The code field is flagged before any tap.
		assertEquals("Code is required!", error(screen, R.id.lg5));
		screen.findViewById(R.id.lg3).performClick();
		assertEquals("Id is required!", error(screen, R.id.lg1));
		assertEquals("Password is required!", error(screen, R.id.lg2));

		type(screen, R.id.lg1, "E100");
		type(screen, R.id.lg2, "secret1");
		type(screen, R.id.lg5, "zzzz");
		screen.findViewById(R.id.lg3).performClick();
		assertEquals("Code Mismatch", error(screen, R.id.lg5));
		// A wrong code clears the id and password fields and stores nothing.
		assertEquals("", text(screen, R.id.lg1));
		assertEquals("", text(screen, R.id.lg2));
		assertEquals(0, count(db.validate()));
	}

	@Test
	public void firstLoginStoresUserLogoHistoryAndBranches() throws Exception {
		login("E100", "secret1");
		started(PayrollActivity.class);
		assertEquals("E100", db.userid());
		assertEquals("Ravi kumar", db.userfname());
		// The logo is saved as profile.jpg in the app's imageDir.
		assertTrue(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg").length() > 0);
		assertEquals("a LOGIN record, uploaded", 0, count(db.gethistory()));
		// A large distance from (0, 0) shows that a branch row exists, and a zero distance from
		// the branch point confirms its coordinates.
		assertTrue("the branch is stored", db.distanceToBranch(0, 0) > 1000);
		assertEquals(0f, db.distanceToBranch(BRANCH_LAT, BRANCH_LNG), 0.01f);
		assertEquals("E100", app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("key_name1", null));
		// No log line may contain the password or the IMEI.
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertFalse("the password or IMEI in the log: " + item.msg, item.msg.contains("secret1") || item.msg.contains(IMEI));
	}

	@Test
	public void firstLoginOnTablet() throws Exception {
		tablet();
		login("E100", "secret1");
		started(PayrollActivity.class);
	}

	@Test
	public void firstLoginGoesOnWhenTheLogoCannotBeFetched() throws Exception {
		Main_Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		int closed;
		// Port 0 asks the system for a free port. Closing the socket at the end of the block
		// leaves a port that refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		screen.u_id = "E100";
		screen.p_word = "secret1";
		// Calls the first-login step directly with a logo URL on that closed port, so only the
		// download fails.
		screen.add_credential("0", "E100", "ravi", "kumar", "2026-01-05 09:00:00", "http://localhost:" + closed + "/C1/logo.png", "O", "N");
		started(PayrollActivity.class);
		// The failed download leaves no profile.jpg, yet check-in still opens.
		assertFalse(new File(app.getDir("imageDir", Context.MODE_PRIVATE), "profile.jpg").exists());
	}

	@Test
	public void firstLoginOfWorkerFromHomeOpensLeavePage() throws Exception {
		login("E300", "secret3");
		started(Leave_Activity.class);
	}

	@Test
	public void firstLoginOfflineOrRefused() throws Exception {
		online(false);
		login("E100", "secret1");
		// The toast text ends with a space and must match exactly.
		assertEquals("Problem with your network ", toast());
		online(true);
		login("E100", "wrong");
		waitFor("the refusal", () -> "Contact your administrator".equals(toast()));
		// A refused first login stores no user.
		assertEquals(0, count(db.validate()));
	}

	@Test
	public void laterLoginUploadsPendingLoginRecord() throws Exception {
		loggedOutAfterFirstLogin();
		login("E100", "secret1");
		started(PayrollActivity.class);
		// The LOGIN record from the later login leaves the pending history once uploaded.
		waitFor("the LOGIN upload", () -> count(db.gethistory()) == 0);
	}

	@Test
	public void laterLoginOfflineGoesOnAndKeepsRecordPending() throws Exception {
		loggedOutAfterFirstLogin();
		online(false);
		login("E100", "secret1");
		started(PayrollActivity.class);
		// Offline, the later login is still accepted on the phone and its LOGIN record waits.
		assertEquals(1, count(db.gethistory()));
	}

	@Test
	public void wrongPasswordsCountUpAndLockTheUser() throws Exception {
		loggedOutAfterFirstLogin();
		// Failures 1 to 3 each raise invalid_login by one; the fourth wrong password sets locked
		// to Y.
		for (int failures = 1; failures <= 3; failures++) {
			login("E100", "wrong");
			final int expected = failures;
			waitFor("failure " + failures, () -> invalid() == expected);
			assertEquals("Login failed", toast());
		}
		login("E100", "wrong");
		waitFor("the lock", () -> "Y".equals(locked()));
		assertEquals("Your locked. Contact administrator", toast());
	}

	@Test
	public void offlineFailuresCountAndLock() throws Exception {
		loggedOutAfterFirstLogin();
		online(false);
		for (int failures = 1; failures <= 3; failures++) {
			login("E100", "wrong");
			// Offline, the count rises at once, with no wait for a reply.
			assertEquals(failures, invalid());
			assertEquals("Login failed", toast());
		}
		login("E100", "wrong");
		assertEquals("Y", locked());
		assertEquals("Your locked. Contact administrator", toast());
	}

	@Test
	public void reopeningShowsCheckOutWithinTenHoursOfCheckIn() throws Exception {
		login("E100", "secret1");
		started(PayrollActivity.class);
		// An IN 9 hours old is within ten hours, so the reopened app shows CheckOut.
		db.auditor("E100", hoursAgo(9), "IN", null, "0", "0");
		Robolectric.buildActivity(Main_Activity.class).setup();
		started(CheckOut.class);
		// The newer row is an IN 11 hours old, past ten hours, so check-in opens instead.
		db.auditor("E100", hoursAgo(11), "IN", null, "0", "0");
		Robolectric.buildActivity(Main_Activity.class).setup();
		started(PayrollActivity.class);
		// A latest OUT gives check-in even one hour later.
		db.auditor("E100", hoursAgo(1), "OUT", null, "0", "0");
		Robolectric.buildActivity(Main_Activity.class).setup();
		started(PayrollActivity.class);
	}

	@Test
	public void forgotPasswordDialog() {
		Main_Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		screen.findViewById(R.id.lg7).performClick();
		assertEquals("Forgot Password", title(dialog()));
	}

	@Test
	public void backTwiceLeaves() {
		Main_Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		screen.onBackPressed();
		assertEquals("Press back again to Exit.", toast());
		// The first back press only warns; the second finishes the screen.
		assertTrue(!screen.isFinishing());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void timeNotFromNetworkAndGpsOffShowDialogs() {
		gps(false);
		Robolectric.buildActivity(Main_Activity.class).setup();
		assertEquals("Location Service Disabled", title(dialog()));
		// With automatic network time off, the app asks for the date and time settings.
		android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 0);
		Robolectric.buildActivity(Main_Activity.class).setup();
		assertEquals("Date & Time Settings", title(dialog()));
	}

	// E100 is stored on the phone, and the saved login is cleared as a logout clears it
	void loggedOutAfterFirstLogin() throws InterruptedException {
		login("E100", "secret1");
		started(PayrollActivity.class);
		// Only the preferences are cleared; the user row, password and counters stay in the
		// database for the next login to check.
		SharedPreferences.Editor editor = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
		editor.clear().commit();
	}

	int invalid() {
		// invalid_login is read as text and parsed into a number.
		return Integer.parseInt(stored("invalid_login"));
	}

	String locked() {
		return stored("locked");
	}

	// A column of the stored user's row
	String stored(String column) {
		// moveToFirst assumes a stored row, and the cursor is closed before the value is returned.
		Cursor c = db.validate();
		c.moveToFirst();
		String value = c.getString(c.getColumnIndex(column));
		c.close();
		return value;
	}

	static String hoursAgo(int hours) {
		// 3600000L makes the product a long. For example, 9 hours is 32,400,000 ms before now,
		// formatted in the default time zone.
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - hours * 3600000L));
	}
}
