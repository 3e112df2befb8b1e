/*
 * Drives check-in and check-out on the simulated phone. Each test feeds a GPS fix at or near the
 * branch, taps the in or check-out button, then checks the screen started, the toast and the
 * auditor table. An empty auditor table after waitFor means the pending IN or OUT row was
 * uploaded, and status_check's first row gives the latest state. E100 is held to the branch, while
 * E200 may check in anywhere.
 */
package com.dorbevik.mypayrollmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AttendanceTest extends Phone {

	@Test
	public void checkInAtBranchUploadsAndOpensCheckOut() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		checkInScreen("E100", "secret1").findViewById(R.id.in).performClick();
		started(CheckOut.class);
		// An uploaded row leaves the pending table, so zero pending rows marks the upload done.
		waitFor("the IN upload", () -> count(db.getAuditorDetails()) == 0);
		assertEquals("IN", last(0));
		// The location is stored as "lat, lng" taken from the fix.
		assertEquals("12.9716, 77.5946", db.getAuditorgridview().get(0).getLocation());
	}

	@Test
	public void officeCheckInOnlyWithinHundredMetresOfBranch() throws Exception {
		// 0.0012 degrees of latitude is about 0.0012 × 111,320 ≈ 134 m, outside the 100 m limit.
		fix(BRANCH_LAT + 0.0012, BRANCH_LNG);
		PayrollActivity screen = checkInScreen("E100", "secret1");
		screen.findViewById(R.id.in).performClick();
		assertEquals("You are not in the permitted location to Check in", toast());
		assertEquals(0, count(db.getAuditorDetails()));

		// 0.0008 degrees is about 89 m, inside the limit, so the same screen now accepts the
		// check-in.
		fix(BRANCH_LAT + 0.0008, BRANCH_LNG);
		screen.findViewById(R.id.in).performClick();
		started(CheckOut.class);
	}

	@Test
	public void mobileCheckInAnywhere() throws Exception {
		// One degree off on both axes is over 100 km away, yet E200 still checks in.
		fix(BRANCH_LAT + 1, BRANCH_LNG + 1);
		checkInScreen("E200", "secret2").findViewById(R.id.in).performClick();
		started(CheckOut.class);
		assertEquals("IN", last(0));
	}

	@Test
	public void checkInOnTablet() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		tablet();
		checkInScreen("E100", "secret1").findViewById(R.id.in).performClick();
		started(CheckOut.class);
		waitFor("the IN upload", () -> count(db.getAuditorDetails()) == 0);
	}

	@Test
	public void offlineCheckInIsKeptForLater() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		PayrollActivity screen = checkInScreen("E100", "secret1");
		online(false);
		screen.findViewById(R.id.in).performClick();
		started(CheckOut.class);
		// Offline, the IN row stays pending while the app still moves on to CheckOut.
		assertEquals(1, count(db.getAuditorDetails()));
	}

	@Test
	public void noFixSaysGpsNotReachable() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		screen.findViewById(R.id.in).performClick();
		// With no fix simulated, the screen gives up, reports the GPS as unreachable and stores
		// nothing.
		waitFor("the GPS timeout", () -> text(screen, R.id.l_status).startsWith("GPS not reachable"));
		assertEquals(0, count(db.getAuditorDetails()));
	}

	@Test
	public void gpsOffAsksToEnableLocation() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		gps(false);
		screen.findViewById(R.id.in).performClick();
		assertEquals("Location Services Disabled", title(dialog()));
		// The check-out screen asks the same when it opens with GPS off.
		Robolectric.buildActivity(CheckOut.class).setup();
		assertEquals("Location Services Disabled", title(dialog()));
	}

	@Test
	public void checkOutConfirmedUploadsAndOpensCheckIn() throws Exception {
		CheckOut screen = checkOutScreen();
		screen.findViewById(R.id.chkout).performClick();
		yes();
		started(PayrollActivity.class);
		waitFor("the OUT upload", () -> count(db.getAuditorDetails()) == 0);
		assertEquals("OUT", last(0));
	}

	@Test
	public void checkOutAwayFromBranchIsRefused() throws Exception {
		CheckOut screen = checkOutScreen();
		// 0.01 degrees of longitude at 12.97° latitude is about 0.01 × 111,320 × cos 12.97° ≈
		// 1,085 m from the branch.
		fix(BRANCH_LAT, BRANCH_LNG + 0.01);
		screen.findViewById(R.id.chkout).performClick();
		yes();
		assertEquals("You are not in the permitted location to check out", toast());
		// The refusal leaves IN as the latest status.
		assertEquals("IN", last(0));
	}

	@Test
	public void updateLocationStoresAndUploads() throws Exception {
		CheckOut screen = checkOutScreen();
		screen.findViewById(R.id.updloc).performClick();
		waitFor("the location upload", () -> count(db.getUpdateDetails()) == 0);
		assertEquals("Your location has been successfully updated", toast());
		assertEquals("12.9716, 77.5946", db.getUpdategridview().get(0).getLocation());
		// Updating the location keeps the user on CheckOut.
		assertFalse(screen.isFinishing());
	}

	/**
	 * Checks in at the branch and returns CheckOut once the IN row is uploaded, so later counts
	 * start from zero.
	 */
	CheckOut checkOutScreen() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		checkInScreen("E100", "secret1").findViewById(R.id.in).performClick();
		CheckOut screen = open(CheckOut.class);
		waitFor("the IN upload", () -> count(db.getAuditorDetails()) == 0);
		return screen;
	}

	/**
	 * Reads a column of status_check's first row; column 0 holds IN or OUT.
	 */
	String last(int column) {
		Cursor c = db.status_check();
		c.moveToFirst();
		String value = c.getString(column);
		c.close();
		return value;
	}
}
