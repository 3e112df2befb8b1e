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
    TabHost.TabSpec logspec = tabHost.newTabSpec("Update_Location");
    logspec.setIndicator("Update_Location", getResources().getDrawable(R.drawable.configue));
    Intent logIntent = new Intent(this, Update_Location.class);
    logspec.setContent(logIntent);
 
    //Create Tab for Attendance Log
    TabHost.TabSpec locspec = tabHost.newTabSpec("Attendance Log");
    locspec.setIndicator("Attendance Log", getResources().getDrawable(R.drawable.configue));
    Intent locIntent = new Intent(this, Attendance_Log.class);
    locspec.setContent(locIntent);
 
    // Adding all TabSpec to TabHost
    tabHost.addTab(locspec);
    tabHost.addTab(logspec);
  }
 
}
