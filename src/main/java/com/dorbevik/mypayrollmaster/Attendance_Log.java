/*
 * Shows locally stored attendance records in a list and, once at start and on every
 * pull-to-refresh, reloads them from the database and, if a network is up, uploads every stored
 * record. Each record gets its own Asynctask with action attendance_log. A successful reply comes
 * back through updatecheckout, which writes the server's key, time and location for that record
 * through dbHelper, while a failed one calls stop_pdialogue to end the refresh spinner.
 */
package com.dorbevik.mypayrollmaster;

import android.app.Activity;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Attendance_Log  extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	DataBase_Helper dbHelper;
	ArrayList<Employee> employeeList;
	/**
	 * Holds the tasks started by the latest upload pass; each refresh replaces the array without
	 * waiting for earlier tasks to finish.
	 */
	Asynctask myAsync[];
	ListView list;
	MyAdapter adapter;
	GridView gridView;
	private SwipeRefreshLayout swipeRefreshLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewdata);
		
		list=(ListView)findViewById(R.id.log);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		dbHelper=new DataBase_Helper(this);
		employeeList=dbHelper.getAuditorgridview();
		adapter = new MyAdapter(this, employeeList);
	    list.setAdapter(adapter);
	    swipeRefreshLayout.setOnRefreshListener(this);
	    // Posting defers the first load to the UI thread's queue until after onCreate returns, so
	    // the spinner is visible while it runs.
	    swipeRefreshLayout.post(new Runnable() {

	        @Override
	        public void run() {
	        	swipeRefreshLayout.setRefreshing(true);
	        	swipe_list();
	        }
	    });
	}
	


	public void onRefresh() {
		swipe_list();
	}

	private void swipe_list() {
		swipeRefreshLayout.setRefreshing(true);
		// The list is rebuilt from the database before uploading, so values written back by
		// updatecheckout appear only on the next refresh.
		employeeList=dbHelper.getAuditorgridview();
		adapter=new MyAdapter(this, employeeList);
		list.setAdapter(adapter);
		boolean test=	isInternetOn();
		if(test){
			updatecheckoutserver();
			}
		else{
			Toast.makeText(this, "Network Problem", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout.setRefreshing(false);
		}
	}


// Uploads every stored attendance record to the server, one task per row
protected void updatecheckoutserver() {
	Cursor cursor = dbHelper.getAuditorDetails();
	int ab = cursor.getCount();
	// With no stored rows nothing is sent, and the spinner is still stopped below.
	if(ab == 0){
	}	
	else{
		myAsync = new Asynctask[ab];
		  for (int i=0;i<ab;i++)
		  {
		    // The cursor starts before the first row, so one moveToNext per counted row visits
		    // each row once in cursor order.
		    cursor.moveToNext();
		    int py=cursor.getInt(cursor.getColumnIndex("auditor_pkey"));
		    String user=cursor.getString(cursor.getColumnIndex("user_id"));
		    String te=cursor.getString(cursor.getColumnIndex("time_check"));
		    String op=cursor.getString(cursor.getColumnIndex("in_out"));
		    String lte=cursor.getString(cursor.getColumnIndex("location"));
		    String ltt=cursor.getString(cursor.getColumnIndex("latitude"));
		    String ln=cursor.getString(cursor.getColumnIndex("longitude"));
		    String ume=cursor.getString(cursor.getColumnIndex("uploaded_time"));
		    
		    List<NameValuePair> de1 = new ArrayList<NameValuePair>();
		    de1.add(new BasicNameValuePair("action","markattendance"));
		    de1.add(new BasicNameValuePair("auditor_pkey",Integer.toString(py)));  
		    de1.add(new BasicNameValuePair("user_id",user));  
		    de1.add(new BasicNameValuePair("time_check",te));  
		    de1.add(new BasicNameValuePair("in_out",op));  
		    de1.add(new BasicNameValuePair("latitude",ltt));  
		    de1.add(new BasicNameValuePair("longitude",ln));  
		    de1.add(new BasicNameValuePair("location",lte));  
		    de1.add(new BasicNameValuePair("uploaded_time",ume));  
		    Log.d("check_data",de1.toString());
		    myAsync[i] = new Asynctask(this);				
		    myAsync[i].action = "attendance_log";
		    myAsync[i].data = de1;
		    myAsync[i].execute();
		    
		  }	
	} 
	cursor.close();
	// The tasks run asynchronously, so the spinner stops here before any reply has arrived.
	swipeRefreshLayout.setRefreshing(false);

}

public void stop_pdialogue() {
	swipeRefreshLayout.setRefreshing(false);
}

public void updatecheckout(String rkey, String rtime, String loc) {	
	dbHelper.updated_loc(rkey, rtime,loc);
}

/**
 * Returns true when mobile data or Wi-Fi is connected or connecting; any other state, including no
 * info for either type, gives false.
 */
public boolean isInternetOn() {

	 // get Connectivity Manager object to check connection
	 boolean ch=false;
	 ConnectivityManager connec =  
	 (ConnectivityManager)this.getSystemService ( this.getBaseContext().CONNECTIVITY_SERVICE );
	 // a device without a mobile radio (or without Wi-Fi) has no info for that type
	 NetworkInfo.State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	 NetworkInfo.State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	 
	 // Check for network connections
	 if ( mobile == android.net.NetworkInfo.State.CONNECTED ||
	 mobile == android.net.NetworkInfo.State.CONNECTING || 
	 wifi == android.net.NetworkInfo.State.CONNECTING ||
	 wifi == android.net.NetworkInfo.State.CONNECTED ) {
	  // if connected with internet 
	 ch=true;
	 
	 } else if ( mobile == android.net.NetworkInfo.State.DISCONNECTED
	 || wifi == android.net.NetworkInfo.State.DISCONNECTED ) {
	 
	 ch=false;
	 }
	return ch ;
	 
	 }
}
