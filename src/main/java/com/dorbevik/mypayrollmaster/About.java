/*
 * Shows the about screen by inflating its static layout when the activity is created.
 */
package com.dorbevik.mypayrollmaster;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class About extends ActionBarActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
	
}
