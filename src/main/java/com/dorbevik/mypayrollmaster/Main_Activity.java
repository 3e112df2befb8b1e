/*
 * Runs the login screen of the payroll app. On start it checks that the device uses network time
 * and has GPS on, and skips the form when the credentials saved in shared preferences still pass
 * the local database check, opening check-out, payroll or leave screens instead. A login press
 * passes a four-character on-screen code check and then Login_data, which checks the local
 * database first and asks the server through Asyncclass when check() is false. Methods that
 * receive user, branch or validation data store it locally and pick the next screen. Fields such
 * as u_id, p_word, time, flag and type carry state between these steps, so Login_data must set
 * them before the later methods read them.
 */
package com.dorbevik.mypayrollmaster;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Main_Activity extends ActionBarActivity {
	Button logit;
	EditText usd;
	/**
	 * result is sent as the "location" value and stored with history rows; time is the login
	 * timestamp captured by Login_data; flag is "true" on the reset_login path and "false" on the
	 * first-login server path.
	 */
	String result,p_word,u_id,imi,k,l,time,flag,check_time;
	LinearLayout wait;
	/**
	 * Holds one Asyncclass per pending history row, filled by updateloginserver.
	 */
	Asyncclass[] webservice;
	TextView tt,logloc,forgot;
	EditText psd;
	EditText scre;
	TelephonyManager tel;
	String security;
	Random myRandom;
	GPS_locator gps;
	/**
	 * Stored invalid-login count read from the database; it keeps its previous value when the
	 * validate cursor is empty.
	 */
	int invalid;
	String lck;
	Async_Branch web;
	String type,shusr,shpas,login_flag,status;
	private static LocationManager locationManager;
	/**
	 * True only during the three seconds after a first back press, so a second press inside that
	 * window leaves the app.
	 */
	private Boolean exit = false;
	DataBase_Helper dbHelper;
	AVLoadingIndicatorDialog dialog;
	private boolean bound = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		gps=new GPS_locator(Main_Activity.this);
		
		dbHelper = new DataBase_Helper(getApplicationContext());
        dialog = new AVLoadingIndicatorDialog(this);
        
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs before the auto-login check, so the time or location dialog can appear even when
        // the screen is about to be skipped.
        checkTimeAndLocation();
        
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // Both values are null before any successful login has stored them.
        shusr=pref.getString("key_name1", null);
        shpas=pref.getString("key_name2", null);
        
        boolean get =dbHelper.getLogin(shusr, shpas);  
        if (get)
        {
        	// Column 0 is read as the punch status and column 1 as the last check-in time in
        	// yyyy-MM-dd HH:mm:ss form.
        	Cursor c=dbHelper.status_check();
			
			if(c!=null && c.moveToFirst()){
			
			status = c.getString(0);
			check_time = c.getString(1);
	   		
	   	   
			}else{
				status="";
				
				
			}
			c.close();
			if("IN".equals(status))
			{
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		        
		        Date date;
				try {
					// On a parse failure no screen is opened and the login form stays in use.
					date = dateFormat.parse(check_time);
					 Calendar cal = Calendar.getInstance();
			         cal.setTime(date);
			         // A check-in at 08:00:00 gives 18:00:00 the same day, so now must reach
			         // 18:00:00 before PayrollActivity opens.
			         cal.add(Calendar.HOUR, 10);
			         String newformatdate=dateFormat.format(cal.getTime());
			         
			          
			         
			         
					
				         
				         
				         // Within 10 hours of the last check-in the check-out screen is shown
				         int c1=time().compareTo(newformatdate);
				         if(c1>=0)
				         {
				        	 Intent sendStuff=new Intent(Main_Activity.this, PayrollActivity.class);
					        	startActivity(sendStuff);
							 	finish();
				         }else 
				         {
				        	 Intent check_out=new Intent(Main_Activity.this, CheckOut.class);
					        	startActivity(check_out);
							 	finish();
					       
				         }
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
			}else{
				
				Intent sendStuff=new Intent(Main_Activity.this, PayrollActivity.class);
		        	startActivity(sendStuff);
					overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				 	finish();
			}}
		 	
        	
     
		// finish() only schedules closing, so these lookups and the listeners below are still set
		// up after an auto-login redirect.
		logloc=(TextView) findViewById(R.id.log45);
		wait=(LinearLayout) findViewById(R.id.logedin);
		usd=(EditText) findViewById(R.id.lg1); 
		psd=(EditText) findViewById(R.id.lg2); 
		tt=(TextView) findViewById(R.id.lg4); 
		forgot=(TextView) findViewById(R.id.lg7); 
		scre=(EditText) findViewById(R.id.lg5); 
         
		// The code is made once per screen creation and is not renewed after a mismatch.
		security=randomString();
        tt.setText(security);
        // The field is empty right after inflation, so the error marker shows at once.
        if (scre.getText().toString().length() == 0){
        	scre.setError("Code is required!");
        }else
        {
        	scre.setError( null );
         }
     
       
       forgot.setOnClickListener(new View.OnClickListener() {
       	
       	@Override
       	public void onClick(View v) {
       		showForgotDialogue();
       	}
       });
		logit = (Button) findViewById(R.id.lg3);
	       logit.setOnClickListener(new View.OnClickListener() 
	       {
	       	
	       	@Override
	       	public  void onClick(View v) 
	       	{
	       		
	       		if (usd.getText().toString().length() == 0) {
	       	        usd.setError( "Id is required!" );
	       	    }
	       		else
	       		{ 
	       			usd.setError( null );
	       		}
	       	    if (psd.getText().toString().length() == 0 ) {
	       	        psd.setError( "Password is required!" );
	       	    }
	       	    else
	       		{ 
	       			psd.setError( null );
	       		}
	       	    String f=scre.getText().toString();	
	       	    // Nothing further happens while either field is empty; the error markers set above
	       	    // are the only feedback.
	       	    if(usd.getText().toString().length() == 0 || 
	       			 psd.getText().toString().length() == 0)
	       		{ 
	       	    		
	       		}else
	       		{
	       			// Exact, case-sensitive match against the displayed code.
	       			if(f.equals(security))
	       			 {

	       			Login_data();
	       			}
	       			else
	       			{
	       				// A mismatch clears all three fields but keeps the same displayed code.
	       				scre.setError("Code Mismatch");
	       				scre.setText("");
	       				usd.setText("");
	       				psd.setText("");
	       			}
	       		}
	       		
	       		
	       	}

	      	
	       });
	}
	@Override
    protected void onResume() {
        super.onResume();
        gps.getLocation();
    }
	@Override
	public void onBackPressed() {

	    if (exit) {
	        Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_HOME);
	        // Starts the home screen and clears this task, so the app is left rather than stepping
	        // back through earlier screens.
	        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startMain.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
	        startActivity(startMain);
	        finish();
	    } else {
	        Toast.makeText(this, "Press back again to Exit.", 
	        		Toast.LENGTH_SHORT).show();
	        exit = true;
	        new Handler().postDelayed(new Runnable() {

	            @Override
	            public void run() {
	                exit = false;
	            }
	        }, 3 * 1000);

	    }

	}
    /**
     * Returns true only when the mobile or Wi-Fi state is CONNECTED or CONNECTING and an active
     * network exists; any other state leaves false.
     */
    public boolean isInternetOn() {

    	boolean connect = false;
    	
    	// get Connectivity Manager object to check connection
    	 ConnectivityManager connec = (ConnectivityManager) getBaseContext()
    	  .getSystemService(Context.CONNECTIVITY_SERVICE);
    	 // a device without a mobile radio (or without Wi-Fi) has no info for that type
    	 NetworkInfo.State mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
    	 // Either value stays null on a device with no network of that type, and null matches none
    	 // of the checks below.
    	 NetworkInfo.State wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? null : connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    	 
    	 // Check for network connections
    	 if (
    	  mobile == NetworkInfo.State.CONNECTED ||
    	  mobile == NetworkInfo.State.CONNECTING ||
    	  wifi == NetworkInfo.State.CONNECTING ||
    	  wifi == NetworkInfo.State.CONNECTED) {


    	   // connected only if there is an active network

    		   NetworkInfo info = connec.getActiveNetworkInfo();
    		    if (info != null) {
    		        connect = true;
    		    }

    	 }else if (
    	  mobile == NetworkInfo.State.DISCONNECTED ||
    	  wifi == NetworkInfo.State.DISCONNECTED  ) {


    	  connect = false;

    	 }
    	 return connect;
       
    }
	
	
	/**
	 * Records one failed attempt locally: once the stored count has reached three, the account is
	 * also marked locked.
	 */
	public void offline()
	{
		String failed ="N";
		Cursor cursor = dbHelper.validate();
		if (cursor.moveToFirst()) {       
		    invalid = cursor.getInt(cursor.getColumnIndex("invalid_login"));
		    lck = cursor.getString(cursor.getColumnIndex("locked"));
		}
		cursor.close();
		// Example: a stored count of 3 writes lock "Y" with 4; a count of 2 writes "N" with 3, so
		// the next failure locks.
		if(invalid>=3 )
		{
			int valid=invalid+1;
			lck="Y";
			dbHelper.user_validation(lck, valid);
			Toast.makeText(getApplicationContext(), "Your locked. Contact administrator", Toast.LENGTH_LONG).show();
		}
	else
		{
		Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
		int valid=invalid+1;
		failed="N";
		dbHelper.user_validation(failed, valid);
		
		}
		
		
	}
    /**
     * Clears the form, then applies a server-supplied invalid count and lock value;
     * Integer.valueOf throws NumberFormatException for a non-numeric count.
     */
    public void validation(String valid,String lock)
	{
		dialog.dismiss();
    	scre.setText("");
		usd.setText("");
		psd.setText("");
		
		int invalid_count=Integer.valueOf(valid);
		if(flag=="true")
		{
		// At three or more the server's lock value and count are stored as given; below three the
		// count is raised by one and the lock kept "N".
		if(invalid_count>=3 )
		{
			dbHelper.user_validation(lock, invalid_count);
			Toast.makeText(getApplicationContext(), "Your locked. Contact administrator", Toast.LENGTH_LONG).show();
		}
	else
		{
		Toast.makeText(getApplicationContext(), "Login failed", Toast.LENGTH_LONG).show();
		int valid_value=invalid_count+1;
		String Lock_value="N";
		dbHelper.user_validation(Lock_value, valid_value);
		
		
		}
		}
		else
		{
			Toast.makeText(getApplicationContext(), "Contact your administrator", Toast.LENGTH_LONG).show();
		}
	}
		/**
		 * Handles a locked account or a password mismatch: dbHelper.reset decides whether to ask
		 * the server again; otherwise the attempt counts as a local failure.
		 */
		public void reset_login()
	{
		boolean fd=dbHelper.reset(u_id);
		if(fd)
		{
			boolean net=isInternetOn();
			if(net)
			{
				dialog.show();
				 // Marks the reset path so user_credentials adds the counter fields and
				 // add_credential updates the existing record.
				 flag="true";
			String d = null;
			String b = null;
			Cursor c=dbHelper.validate();
		    	if(c!=null && c.moveToFirst()){
		    	   
		    	 // d and b stay null when the validate cursor has no row.
		    	 d=c.getString(c.getColumnIndex("invalid_login"));
		    	 b=c.getString(c.getColumnIndex("locked"));
		        }
		    	c.close();
				user_credentials(flag,d,b);
				}
			
			else
			{
				Toast.makeText(getApplicationContext(), "Login failed. Check your internet connection ", Toast.LENGTH_LONG).show();
				offline();
				 usd.setText("");
   				 psd.setText("");
   				 scre.setText("");	
			}
		}
		else
		{
			Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
			 usd.setText("");
				 psd.setText("");
				 scre.setText("");	
			 
			 offline();
		}
	
}
/**
 * Sends every stored history row to the server, one Asyncclass task per row with action "login",
 * then leaves for the leave or payroll screen.
 */
protected void updateloginserver() 
{
	

	
	Cursor cur=dbHelper.gethistory();
	
	int ab = cur.getCount();
	
	if (ab != 0) 
	{
        webservice = new Asyncclass[ab];
	for (int i = 0; i < ab; i++) 
    {
		// The cursor starts before the first row, so each moveToNext lands on the next row in
		// order.
		cur.moveToNext();
		
		int kid = cur.getInt(cur.getColumnIndex("history_pkey"));
		
		String htme = cur.getString(cur.getColumnIndex("access_time"));
		
		String hty = cur.getString(cur.getColumnIndex("history_type"));
		String hlocte =cur.getString(cur.getColumnIndex("location"));
		String hlt =cur.getString(cur.getColumnIndex("latitude"));
		String hlng =cur.getString(cur.getColumnIndex("longitude"));
	
		List<NameValuePair> logindetails = new ArrayList<>();
		logindetails.add(new BasicNameValuePair("action", "access"));
		logindetails.add(new BasicNameValuePair("history_pkey",  Integer.toString(kid)));
		logindetails.add(new BasicNameValuePair("history_type",  hty));
		logindetails.add(new BasicNameValuePair("user_id", u_id));
		logindetails.add(new BasicNameValuePair("password", p_word));
		logindetails.add(new BasicNameValuePair("securitycode", security));
		logindetails.add(new BasicNameValuePair("access_time", htme));
		logindetails.add(new BasicNameValuePair("latitude",  hlt));
		logindetails.add(new BasicNameValuePair("longitude", hlng));
		logindetails.add(new BasicNameValuePair("location",  hlocte));
	
		webservice[i] = new Asyncclass(Main_Activity.this);
		// Calling login api
		webservice[i].action = "login";
		webservice[i].data = logindetails;
		webservice[i].execute();
	
		
	
	}
	
	cur.close();
	// Dismissed as soon as the tasks are started; the screen change below does not wait for their
	// results.
	dialog.dismiss();

	
	
	// type comes from the punch_type read in Login_data; "W" opens the leave screen, anything else
	// the payroll screen.
	if("W".equals(type))
	{
	Intent webs=new Intent(Main_Activity.this, Leave_Activity.class);
	startActivity(webs);
	 finish();
	
	}
	else
	{
		Intent sendStuff=new Intent(Main_Activity.this, PayrollActivity.class);
       
        startActivity(sendStuff);
    	
     	finish();
	}

 }
}
		    
	/**
	 * Builds the server login request; latitude and longitude are always sent as 0.0, and the
	 * counter fields are added only when f is "true".
	 */
	public void user_credentials(String f,String a,String b)
	{
		String action = "access";
		String TYE = "LOGIN"; 
		double login_lat = 0.00;
        double login_long = 0.00; 
		List<NameValuePair> details1 = new ArrayList<NameValuePair>();
		details1.add(new BasicNameValuePair("action", action));
		details1.add(new BasicNameValuePair("user_id", u_id));
		details1.add(new BasicNameValuePair("password", p_word));
		details1.add(new BasicNameValuePair("history_type", TYE));
		details1.add(new BasicNameValuePair("securitycode", security));
		details1.add(new BasicNameValuePair("access_time", time));
		details1.add(new BasicNameValuePair("latitude", Double.toString(login_lat)));
		details1.add(new BasicNameValuePair("longitude", Double.toString(login_long)));
		details1.add(new BasicNameValuePair("location", result));
		details1.add(new BasicNameValuePair("imei", imi));
		details1.add(new BasicNameValuePair("macid", macAddress()));
		if(f=="true")
		{
			details1.add(new BasicNameValuePair("device_login_failed", f));
			details1.add(new BasicNameValuePair("invalid_login", a));
			details1.add(new BasicNameValuePair("locked", b));
		}
		
		Log.d("details", action);
		Asyncclass web = new Asyncclass(Main_Activity.this);
		web.action = "credential";
		web.data = details1;
		web.execute();
		
	}
	
	/**
	 * On the reset path it updates the stored credential, clears the counters and routes by reset
	 * flag then punch type; otherwise it saves the logo, adds the credential and history, and
	 * continues with add_Branches.
	 */
	public void add_credential(String ky,String usid,String fname,String lname,String upld,String pc,String type,String reset_flag)
	{
		String hd = "LOGIN"; 
		if(flag=="true")
		{
			int valid=0;
			String lock="N";
			dbHelper.user_validation(lock,valid);
			dbHelper.Update_Credential(ky,usid,fname,lname,p_word,security,macAddress(),imei(),upld,type,reset_flag);
			 dbHelper.addhistory(u_id, hd,time,l,k,result,upld);
			SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
			  SharedPreferences.Editor editor = pref.edit();
			  editor.putString("key_name1", u_id); // Storing string
			  editor.putString("key_name2", p_word);
			  editor.commit(); // commit changes
			  Cursor cd=dbHelper.Punch_type();
				
				if(cd!=null && cd.moveToFirst())
				{
					type = cd.getString(cd.getColumnIndex("punch_type"));
					login_flag = cd.getString(cd.getColumnIndex("reset_login_flag"));
				}
				cd.close();
				// Password_Changed takes priority over the punch-type choice whenever the reset
				// flag is "Y".
				if(login_flag.equals("Y"))
				{
					
			        	  Intent reset =new Intent(getApplicationContext(), Password_Changed.class);
		                startActivity(reset);
		                finish();
						
					
				}
				else if(type.equals("W"))
				{
		                Intent webview =new Intent(getApplicationContext(), Leave_Activity.class);
		                startActivity(webview);
		                finish();
		            
					
				}else{
				Intent intent =new Intent(Main_Activity.this, PayrollActivity.class);
				startActivity(intent);
                finish();
				}
				
		}else{
			 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			 StrictMode.setThreadPolicy(policy);
			    BitmapFactory.Options bmOptions;
			      bmOptions = new BitmapFactory.Options();
			      bmOptions.inSampleSize = 1;
			      // The downloaded logo is decoded at full size because inSampleSize is 1.
			      Bitmap bm=loadBitmap(pc, bmOptions);   
			      // a logo that can't be fetched or decoded is not saved; the screens show none
			      if (bm != null) {
			      // Scales to 300 wide by 130 high, then re-encodes as PNG and decodes again
			      // before saving.
			      Bitmap bf= getResizedBitmap(bm, 130, 300);
			      ByteArrayOutputStream out = new ByteArrayOutputStream();
			     	
			      bf.compress(Bitmap.CompressFormat.PNG, 100, out);
			     Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
			     saveToInternalStorage(decoded);
			      }
			     // Written whether or not the logo was saved.
			     dbHelper.add_Credential(ky,usid,fname,lname,p_word,security,macAddress(),imei(),upld,type,reset_flag);
				 
				 dbHelper.addhistory(u_id, hd,time,l,k,result,upld);
				 SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
				  SharedPreferences.Editor editor = pref.edit();
				  editor.putString("key_name1", u_id); // Storing string
				  editor.putString("key_name2", p_word);
				  editor.commit(); // commit changes
				  
				  
				 // Branch data is requested only on this first-login path; the next screen is
				 // chosen once branch data reaches update_branches.
				 add_Branches(); 
		}  
		
	}


	 /**
	  * Requests the branch list for u_id; the task is kept in the web field.
	  */
	 protected void add_Branches() {
	        
			List<NameValuePair> details = new ArrayList<NameValuePair>();
			details.add(new BasicNameValuePair("action", "listbranches"));
			details.add(new BasicNameValuePair("user_id", u_id));
			web = new Async_Branch(Main_Activity.this);
			web.action = "listbranches";
			web.data = details;
			web.execute();
			
		}


	/**
	 * Stores one branch row, dismisses the progress dialog and routes the same way as
	 * add_credential: reset flag "Y", then punch type "W", else payroll.
	 */
	public void update_branches(String companyCode, String branchCode, String branchName, String address,
				String city, String state,String pincode,String latitude,String longitude,String status, String deleted) {
		 
			dbHelper.add_Branchs(companyCode,branchCode,branchName,address,city,state,pincode,latitude,longitude,status,deleted);
			// Adding to db
			

		
			dialog.dismiss();
	
			Cursor cd=dbHelper.Punch_type();
			
			if(cd!=null && cd.moveToFirst())
			{
				type = cd.getString(cd.getColumnIndex("punch_type"));
				login_flag = cd.getString(cd.getColumnIndex("reset_login_flag"));
			}
			cd.close();
			if(login_flag.equals("Y"))
			{
				
		        	  Intent reset =new Intent(getApplicationContext(), Password_Changed.class);
	                startActivity(reset);
	                finish();
					
				
			}
			else if(type.equals("W"))
			{
	                Intent webview =new Intent(getApplicationContext(), Leave_Activity.class);
	                startActivity(webview);
	                finish();
	            
				
			}else{
			Intent intent =new Intent(Main_Activity.this, PayrollActivity.class);
			startActivity(intent);
            finish();
			}
		
	}


	public void listall() 
	{
		
		
		
		dialog.dismiss();
		Intent intent =new Intent(Main_Activity.this, PayrollActivity.class);
		startActivity(intent);
        finish();
		
	}
	
	/**
	 * Passes the three values straight to dbHelper.login_update.
	 */
	public void add_History(String ut,String rs,String lc)
	{
		dbHelper.login_update(ut,rs,lc);
	}
	


	    


	

    /**
     * Local device time in the same pattern onCreate parses, so the two can be compared as
     * strings.
     */
    public String time()
   {
	Calendar c =Calendar.getInstance(); 
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String formattedDate = df.format(c.getTime());
    return formattedDate;
	
	}
   /**
    * Settings.Global needs API 17, hence the target annotation; AUTO_TIME of 1 means
    * network-provided time is on.
    */
   @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void checkTimeAndLocation()
	{
		
		 try {
			    if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) == 1) {
			         
			    	gps=new GPS_locator(getApplicationContext());
			    	locationManager = (LocationManager) 
			    		    		        this.getSystemService(Context.LOCATION_SERVICE);
			    	// The location prompt is shown only when network time is on and GPS is off;
			    	// with network time off only the time prompt appears.
			    	if (!locationManager
				                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				        	showInputDialogue();
				        }
			    } else 
			    	{
			    	show_time_popup();
			    }
		} catch (Settings.SettingNotFoundException e) {
			// When the setting is missing neither dialog is shown.
			e.printStackTrace();
		}
	        
	    
		}
		
	
	/**
	 * Stored with the credential and sent as "imei" with server logins.
	 */
	public String imei()
	{
		tel=(TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId=tel.getDeviceId();
		return deviceId;
	}
	
	/**
	 * Stored with the credential and sent as "macid" with server logins.
	 */
	public String macAddress()
	{
	WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	WifiInfo info = manager.getConnectionInfo();
	String address = info.getMacAddress();
	return address;
	}


	// Four-character code shown on screen that the user must type back in
	public String randomString()
    {
		 // Each character is drawn uniformly from this array, so a character that appears more
		 // often in it is drawn more often.
		 final char[] chars1 = "ad4e3b0565a78c2b6fef5a0cd63fe6cec43386bcae227f52e3dbd764815da2e23056fc27d577421c17d258172bca2b5cff97f530592d58f2d47a2f80".toCharArray();
		  final StringBuilder sb1 = new StringBuilder();
		   myRandom = new Random();
		  for (int i = 0; i < 4; i++) {
			  final char c1 = chars1[myRandom.nextInt(chars1.length)];
		   sb1.append(c1);
		  }
		  final String random_string = sb1.toString();
		return random_string;
    	
    }
   /**
    * Scales width and height separately, so the aspect ratio is not kept: a 400x400 image gets
    * factors 0.75 and 0.325.
    */
   public android.graphics.Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();				
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
		return resizedBitmap;
	}
   /**
    * Returns null when the connection gives no stream or any IOException occurs, including a
    * malformed URL.
    */
   public Bitmap loadBitmap(String URL, BitmapFactory.Options options) {
		   Bitmap bitmap = null;
		   InputStream in = null;
		   try {
		       in = OpenHttpConnection(URL);
		       // null when the logo could not be fetched
		       if (in != null) {
		       bitmap = BitmapFactory.decodeStream(in, null, options);
		       in.close();
		       }
		   } catch (IOException e1) {
		   }
		   return bitmap;
		}

		/**
		 * Returns null for any response other than 200 or any failure while connecting; only the
		 * URL constructor and openConnection can throw.
		 */
		public InputStream OpenHttpConnection(String strURL)
		        throws IOException {
		   InputStream inputStream = null;
		   URL url = new URL(strURL);
		   URLConnection conn = url.openConnection();

		   try {
		       HttpURLConnection httpConn = (HttpURLConnection) conn;
		       httpConn.setRequestMethod("GET");
		       httpConn.connect();
		       if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		           inputStream = httpConn.getInputStream();
		       }
		   } catch (Exception ex) {
		   }
		   return inputStream;
		}

		/**
		 * Writes PNG data into a file named profile.jpg in the app-private imageDir, replacing any
		 * earlier one, and returns the directory path even when the write fails.
		 */
		public String saveToInternalStorage(Bitmap bitmapImage){
			 ContextWrapper cw = new ContextWrapper(getApplicationContext());
		     File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
		     File mypath=new File(directory,"profile.jpg");

		     FileOutputStream fos = null;
		     try {           

		         fos = new FileOutputStream(mypath);

		    // Use the compress method on the BitMap object to write image to the OutputStream
		         bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
		         fos.close();
		    } catch (Exception e) {
		         e.printStackTrace();
		    } 
			return directory.getAbsolutePath();
		}			
		
		
		 protected void show_time_popup() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setTitle("Date & Time Settings");
				alertDialogBuilder
						.setMessage("Please link your device date & time with network time ")
						.setCancelable(false)
						.setPositiveButton("Settings",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) 
									{
										Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
										
										// Finishing here means the user returns to a fresh login
										// screen after changing the setting.
										startActivity(intent);
										
										finish();
										
									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										// Cancel only closes the dialog; login stays available
										// with device time.
										dialog.cancel();
										
									}
								});

				AlertDialog alert = alertDialogBuilder.create();

				alert.show();

			}
		 protected void showInputDialogue() {
			
			 LayoutInflater layoutInflater = LayoutInflater.from(this);
				View promptView = layoutInflater.inflate(R.layout.input_dialogue, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setView(promptView);
				alertDialogBuilder.setTitle("Location Service Disabled");
				TextView lati=(TextView) promptView.findViewById(R.id.coded);
			
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Enable",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) 
									{
										// Opens location settings and closes this screen, as the
										// time dialog does.
										Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
										
										startActivity(intent);
										finish();

									}
								})

						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										
										dialog.cancel();
									}
								});

				AlertDialog alert = alertDialogBuilder.create();

				alert.show();
				



		}
		 /**
		  * Closes the progress dialog and shows a fixed message, so a pending request no longer
		  * blocks the screen.
		  */
		 public void stop_pdialogue()
         {
        	 dialog.dismiss();
        	 
        	 Toast.makeText(this, "Contact administrator", Toast.LENGTH_LONG).show();
         }
         /**
          * Only displays the password_change layout; OK closes it and nothing is sent or stored.
          */
         protected void showForgotDialogue() {
         	
      	 
			 LayoutInflater layoutInflater = LayoutInflater.from(this);
				View promptView = layoutInflater.inflate(R.layout.password_change, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setView(promptView);
				alertDialogBuilder.setTitle("Forgot Password");
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										
										dialog.cancel();

									}
								});

				AlertDialog alert = alertDialogBuilder.create();

				alert.show();
				



		}

   	/**
   	 * Captures the entered id and password, device id and timestamp into fields, then takes the
   	 * local-database path when check() is true and the server path otherwise.
   	 */
   	public void Login_data()
   	{
   		u_id = usd.getText().toString();
   		
   		p_word = psd.getText().toString();
   		
   		imi =imei();
   		
   		time = time();
   		if (dbHelper.check())
   		{
   			Cursor cursor = dbHelper.validate();
   			if (cursor.moveToFirst()) 
   			{       
   			    invalid = cursor.getInt(cursor.getColumnIndex("invalid_login"));
   			    lck = cursor.getString(cursor.getColumnIndex("locked"));
   			}
   			cursor.close();
   			// A locked account still goes through reset_login, which may clear the lock with the
   			// server when online.
   			if("Y".equals(lck))
   			{
   				reset_login();
   				  usd.setText("");
        		  psd.setText("");
        		  scre.setText("");
   			    Toast.makeText(this, "Your locked. Contact administrator", Toast.LENGTH_SHORT).show();
   			
   				
   			}
   			
   			else
   			{
   				Cursor cd=dbHelper.Punch_type();
   				
   				if(cd!=null && cd.moveToFirst()){
   				type = cd.getString(cd.getColumnIndex("punch_type"));
   				login_flag = cd.getString(cd.getColumnIndex("reset_login_flag"));
   				}
   				cd.close();
   				// Punch type and reset flag are read before the password check so the routing
   				// below can use them.
   				boolean get =dbHelper.getLogin(u_id, p_word);  
   		        if (get)
   		        {
   		        	 SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
   		   		  SharedPreferences.Editor editor = pref.edit();
   		   		  editor.putString("key_name1", u_id); // Storing string
   		   		  editor.putString("key_name2", p_word);
   		   		  editor.commit(); // commit changes
   		   		  
   		   		int valid=0;
  			     String lock="N";
  			  	// A successful local login clears the failure count and lock.
  			  	dbHelper.user_validation(lock,valid);
   		   		  
   		
   		       // The history row gets "0" for both coordinates, which updateloginserver then sends
   		       // on.
   		       dbHelper.addhistory(u_id, "LOGIN",time(),"0","0",result,null);
   		     // Online, the stored history is synced and updateloginserver picks the screen;
   		     // offline, the screen is chosen here by punch type.
   		     boolean net=isInternetOn();
   				if(net)
   				{
   				
   					dialog.show();	
   					updateloginserver();
   				}
   				else if("W".equals(type))
				{
				Intent webs=new Intent(Main_Activity.this, Leave_Activity.class);
				 
				startActivity(webs);
				 finish();
				
				}
				else
				{
   		        Intent sendStuff=new Intent(Main_Activity.this, PayrollActivity.class);
   		        startActivity(sendStuff);
   		    	
   		     	finish();
   		        }}
   		        else
   		        {reset_login();
   		        	
   		        }
   			}}
   		else
		{
			boolean net=isInternetOn();
			if(net)
			{
				dialog.show();
				 // "false" makes add_credential take the first-login branch that creates the local
				 // record.
				 flag="false";
				
				user_credentials(flag,null,null);
				
				}
			else
			{
				 // Offline with no local record nothing is stored and the form keeps its contents.
				 Toast.makeText(getApplicationContext(), "Problem with your network ", Toast.LENGTH_LONG).show();
					
			}
		}	
   		
   	}
   	
   	
}
