/*
 * Checks the tabbed log screens. Rows recorded offline wait in the local tables, and opening a log
 * tab back online uploads them and lists what is stored. Each tab's activity is built from the
 * intent in its tab spec, as the tab host would start it.
 */
package com.dorbevik.mypayrollmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogsTest extends Phone {

	@Test
	public void attendanceLogListsNewestFirstAndUploadsPending() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		PayrollActivity checkIn = checkInScreen("E100", "secret1");
		// Offline, both the IN and the OUT rows stay pending.
		online(false);
		checkIn.findViewById(R.id.in).performClick();
		open(CheckOut.class).findViewById(R.id.chkout).performClick();
		yes();
		PayrollActivity again = open(PayrollActivity.class);
		online(true);
		// Back online, opening the attendance log uploads the two pending rows.
		again.findViewById(R.id.log3).performClick();
		Attendance_Log tab = tab(open(AndroidTab.class), "Attendance Log", Attendance_Log.class);
		waitFor("the uploads", () -> count(db.getAuditorDetails()) == 0);
		ListView list = (ListView) tab.findViewById(R.id.log);
		assertEquals(2, list.getAdapter().getCount());
		// The newest row, OUT, is listed first.
		assertEquals("OUT", ((Employee) list.getAdapter().getItem(0)).getInOut());
		assertEquals("IN", ((Employee) list.getAdapter().getItem(1)).getInOut());

		online(false);
		// A refresh with no network shows a toast.
		tab.onRefresh();
		assertEquals("Network Problem", toast());
	}

	@Test
	public void locationLogListsAndUploadsPending() throws Exception {
		fix(BRANCH_LAT, BRANCH_LNG);
		checkInScreen("E100", "secret1").findViewById(R.id.in).performClick();
		CheckOut screen = open(CheckOut.class);
		online(false);
		screen.findViewById(R.id.updloc).performClick();
		// The location row waits while offline.
		assertEquals(1, count(db.getUpdateDetails()));
		online(true);
		screen.findViewById(R.id.viewaa).performClick();
		Update_Location tab = tab(open(AndroidTab.class), "Update_Location", Update_Location.class);
		waitFor("the upload", () -> count(db.getUpdateDetails()) == 0);
		tab.onRefresh();
		ListView list = (ListView) tab.findViewById(R.id.log);
		assertEquals(1, list.getAdapter().getCount());
		// The stored location begins with the fix's latitude, before the comma.
		assertEquals("12.9716", ((Locations) list.getAdapter().getItem(0)).getLocation().split(",")[0]);
	}

	@Test
	public void logsOnTablet() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		tablet();
		screen.findViewById(R.id.log3).performClick();
		AndroidTab tabs = open(AndroidTab.class);
		tab(tabs, "Attendance Log", Attendance_Log.class).onRefresh();
		tab(tabs, "Update_Location", Update_Location.class).onRefresh();
		// A null toast means neither refresh on the tablet showed one.
		assertNull("no network problem", toast());
	}

	// The tab's screen, started from its content intent as the tab host starts it
	static <T extends Activity> T tab(AndroidTab tabs, String tag, Class<T> screen) {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		// Checks that the tag leads to the expected screen before building it.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
