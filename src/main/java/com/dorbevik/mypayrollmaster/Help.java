/*
 * Activity that only shows the help_activity layout.
 */
package com.dorbevik.mypayrollmaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class Help extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
	}
	
}
