/*
 * Builds a two-tab screen on the logview layout in which each tab starts its own activity through
 * an Intent, one for the attendance log and one for location updates, both with the same icon.
 */
package com.dorbevik.mypayrollmaster;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class AndroidTab extends TabActivity
{
	
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.logview);
 
    //Get the TabHost to add tabs

    TabHost tabHost = getTabHost();
 
    //Create Tab for Update_Location
    TabHost.TabSpec locspec = tabHost.newTabSpec("Update_Location");
    locspec.setIndicator("Update_Location", getResources().getDrawable(R.drawable.configue));
    Intent locIntent = new Intent(this, Update_Location.class);
    locspec.setContent(locIntent);
 
    //Create Tab for Attendance Log
    TabHost.TabSpec logspec = tabHost.newTabSpec("Attendance Log");
    logspec.setIndicator("Attendance Log", getResources().getDrawable(R.drawable.configue));
    Intent logIntent = new Intent(this, Attendance_Log.class);
    logspec.setContent(logIntent);
 
    // Adding all TabSpec to TabHost
    tabHost.addTab(logspec);
    // Tabs appear in the order they are added, so the attendance log tab comes first and is the
    // one shown at start, even though the location spec was built first.
    tabHost.addTab(locspec);
  }
 
}
