/*
 * Opens a WebView with JavaScript on, showing the web service's leave page for the user whose id
 * was saved at login under key_name1 in the MyPref preferences.
 */
package com.dorbevik.mypayrollmaster;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// The web service's leave page for the logged-in user
public class Leave_Activity extends Activity {
	WebView webview;
	/**
	 * The service URL comes from the mypayrollmaster.url system property when it is set, and from
	 * the built-in default otherwise.
	 */
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave);

		SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
		String user = pref.getString("key_name1", null);

		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// keep the page's links and form inside the app
		webview.setWebViewClient(new WebViewClient());
		// Uri.encode escapes the id so that characters such as '&' or spaces cannot break the
		// query.
		webview.loadUrl(url_MyPayrollMaster + "?action=leave&user_id=" + Uri.encode(user));
	}

}
