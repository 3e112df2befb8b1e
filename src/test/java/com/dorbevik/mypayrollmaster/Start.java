/*
 * Runs one Robolectric test that starts the web service, sets the global auto-time flag, builds
 * the app's launch activity and prints its texts depth-first; main runs it as a plain program,
 * exiting 0 only when the test passes.
 */
package com.dorbevik.mypayrollmaster;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.WebService;

// Starts the web-service stand-in, launches the app as a phone does and prints its first screen
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		System.out.println("Web service: " + WebService.start());
		// Written before the activity is built, so a read of this setting during setup sees 1.
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dorbevik.mypayrollmaster");
		Activity screen = Robolectric.buildActivity(Main_Activity.class, launcher).setup().get();
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Views that are neither TextViews nor ViewGroups print nothing; a TextView with empty text
	 * shows its hint in brackets, so hint "PIN" prints "[PIN]", and one with no hint is skipped.
	 */
	static void print(View view) {
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0 || text.getHint() != null)
				System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
