/*
 * Covers the options menu and the screens it opens from check-in: the leave web page, password
 * change, branch refresh, logout, help and about. The password change is reached both through the
 * reset flag and through the menu. Each test starts from a first login, and the network is
 * switched off mid-test to check the offline messages.
 */
package com.dorbevik.mypayrollmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.webkit.WebView;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends Phone {

	@Test
	public void leavePageOfTheUser() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		screen.findViewById(R.id.leave).performClick();
		WebView page = (WebView) open(Leave_Activity.class).findViewById(R.id.webview);
		String url = shadowOf(page).getLastLoadedUrl();
		// The URL is the configured service URL with the action and the user id appended.
		assertEquals(System.getProperty("mypayrollmaster.url") + "?action=leave&user_id=E100", url);
		// Fetches the same page; the \A delimiter makes next() return the whole stream.
		String html = new Scanner(new URL(url).openStream()).useDelimiter("\\A").next();
		// The page must carry a form with the user's id filled in.
		assertTrue(html.contains("<form") && html.contains("name=\"user_id\" value=\"E100\""));

		online(false);
		screen.findViewById(R.id.leave).performClick();
		// Offline, the leave item shows a toast instead of opening the page.
		assertEquals("Network problem", toast());
	}

	@Test
	public void passwordChangeForcedByResetFlag() throws Exception {
		// With no user stored, reset_flag gives null.
		assertNull("no stored user", db.reset_flag());
		// E400's first login opens Password_Changed, and the flag is stored as Y.
		login("E400", "secret4");
		Password_Changed screen = open(Password_Changed.class);
		assertEquals("Y", db.reset_flag());
		screen.findViewById(R.id.savee).performClick();
		assertEquals("Password is required!", error(screen, R.id.newpass));
		type(screen, R.id.newpass, "fresh4");
		type(screen, R.id.confirmpass, "fresh5");
		screen.findViewById(R.id.savee).performClick();
		assertEquals("Password mismatch", error(screen, R.id.confirmpass));
		online(false);
		type(screen, R.id.confirmpass, "fresh4");
		screen.findViewById(R.id.savee).performClick();
		// Matching passwords still need a network.
		assertEquals("Problem with your network", toast());
		online(true);
		screen.findViewById(R.id.savee).performClick();
		started(PayrollActivity.class);
		// The new password is now stored, a local login check with it passes, and the flag is back
		// to N.
		assertEquals("fresh4", db.old_password());
		assertTrue(db.getLogin("E400", "fresh4"));
		assertEquals("N", db.reset_flag());
	}

	@Test
	public void changePasswordFromMenuRefusedForWrongCurrentPassword() throws Exception {
		shadowOf(checkInScreen("E100", "secret1")).clickMenuItem(R.id.item5);
		Password_Changed screen = open(Password_Changed.class);
		// The stored current password no longer matches the service's, so the change is refused.
		db.update_password("stale", "N");
		type(screen, R.id.newpass, "fresh1");
		type(screen, R.id.confirmpass, "fresh1");
		screen.findViewById(R.id.savee).performClick();
		waitFor("the refusal", () -> "Contact administrator".equals(toast()));
		// The refusal leaves the stored password as it was.
		assertEquals("stale", db.old_password());
	}

	@Test
	public void updateBranchesFetchesThemAgain() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		online(false);
		shadowOf(screen).clickMenuItem(R.id.item6);
		assertEquals("Problem with your network", toast());
		// Offline, the wait dialog is not left open.
		assertFalse(screen.dialog.isShowing());
		online(true);
		shadowOf(screen).clickMenuItem(R.id.item6);
		// The toast text ends with a space.
		waitFor("the branches", () -> "Branches updated ".equals(toast()));
		assertTrue(db.distanceToBranch(0, 0) > 1000);
	}

	@Test
	public void updateBranchesRefusedClosesTheWait() throws Exception {
		checkInScreen("E100", "secret1");
		// Swapping the saved user for E999 makes the service refuse the branch request.
		app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("key_name1", "E999").commit();
		PayrollActivity screen = Robolectric.buildActivity(PayrollActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.item6);
		waitFor("the refusal", () -> "Contact administrator".equals(toast()));
		// The refusal must close the wait dialog too.
		assertFalse(screen.dialog.isShowing());
	}

	@Test
	public void logoutUploadsRecordAndClearsLogin() throws Exception {
		shadowOf(checkInScreen("E100", "secret1")).clickMenuItem(R.id.item2);
		started(Main_Activity.class);
		// Logout removes the saved user id.
		assertNull(app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("key_name1", null));
		waitFor("the LOGOUT upload", () -> count(db.gethistory()) == 0);
		// Sorting by descending key gives the newest history row, which must be the LOGOUT record.
		Cursor c = db.getReadableDatabase().rawQuery("select history_type from mob_user_login_history order by history_pkey desc", null);
		c.moveToFirst();
		assertEquals("LOGOUT", c.getString(0));
		c.close();
	}

	@Test
	public void helpAndAboutScreens() throws Exception {
		PayrollActivity screen = checkInScreen("E100", "secret1");
		shadowOf(screen).clickMenuItem(R.id.item3);
		open(Help.class);
		shadowOf(screen).clickMenuItem(R.id.item4);
		open(About.class);
	}
}
