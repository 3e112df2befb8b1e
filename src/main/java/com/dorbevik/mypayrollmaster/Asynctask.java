/*
 * Applies the same post-and-dispatch pattern for the attendance log, check-out, password and
 * location screens. A background POST of data is made, and when success is 1, fields from the
 * reply's data object go to the callback of the screen that action selects. Each constructor
 * stores only one activity, so action has to match it: UpdateLocation and check_out need a
 * CheckOut, attendance_log an Attendance_Log, change_password a Password_Changed, and
 * updates_tables an Update_Location. Failures go to showmessage, which stops that screen's
 * progress or refresh indicator.
 */
package com.dorbevik.mypayrollmaster;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Asynctask extends AsyncTask<String, Void, Void> {
   
	private Attendance_Log attendanceLog;
	private CheckOut checkOut;
	private Password_Changed passwordChanged;
	private Update_Location updateLocation;
    protected String action;
	JSONParser jsonParser = new JSONParser();
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");
    private static final String TAG_SUCCESS = "success";	
    protected List data;


    public Asynctask(Attendance_Log activity) {
	    this.attendanceLog = activity;
	}
	public Asynctask(CheckOut activity) {
	    this.checkOut = activity;
	}
	public Asynctask(Password_Changed activity){
		this.passwordChanged=activity;
	}
public Asynctask(Update_Location activity){
	this.updateLocation=activity;
}
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
       
    }

    @Override
    protected Void doInBackground(String... args) {
    	
    	 Log.d("find action", action);
    	JSONObject json = jsonParser.makeHttpRequest(url_MyPayrollMaster,"POST", data);
    	
       		try {
       			Log.d("find action1", action);
    		// A reply without success, or a successful one lacking a field read with getString,
    		// ends in showmessage through the catch.
    		int success = json.getInt(TAG_SUCCESS);
    		if (success ==1)
    		{
    			Log.d("find action2", action);
    			JSONObject replyData=json.getJSONObject("data");

    			switch(action){
    			
    			case "UpdateLocation":     
    		    	 String uk = replyData.getString("mob_location_pkey");
    		    	 String uct = replyData.getString("uploaded_time");		    	
    		    	 // location is optional and becomes an empty string if absent; the key and
    		    	 // upload time are required.
    		    	 String ul = replyData.optString("location");
    		    	 checkOut.locationupdated(uk, uct, ul);
    		    	 
    		    	 break;
    			case "check_out":
    		    	 String ck = replyData.getString("auditor_pkey");
    		    	 String ct = replyData.getString("uploaded_time");   			 	
    		    	 String cur = replyData.optString("location");
    		    	 checkOut.updatecheckout(ck, ct,cur);
    		    	 break;
               case "attendance_log":
            	    String ot = replyData.getString("auditor_pkey");
   			    	String cu = replyData.getString("uploaded_time");   			 	
   			    	String cut = replyData.optString("location");
   			    	attendanceLog.updatecheckout(ot, cu,cut);
   			    	break;
              case "change_password":     
   		    	 String password = replyData.getString("password");
   		    	 passwordChanged.success(password);
   		    	 break;
           	case "updates_tables":     
  		    	 String ug = replyData.getString("mob_location_pkey");
  		    	 String uh = replyData.getString("uploaded_time");		    	
  		    	 String kj = replyData.optString("location");
  		    	 updateLocation.locationupdated(ug, uh, kj);
  		    	 break;
    			}
    			
    		}
    		else
    		{
    			showmessage();
    		}
			} catch (JSONException e) {
				e.printStackTrace();
				showmessage();
			}
       		
    	return null;   	
    }	

    protected void onPostExecute(String file_url) {
      
    }
    
    /**
     * Failures are reported for four actions; updates_tables has no case, so the location screen
     * gets no callback when its request fails.
     */
    protected void showmessage() {
    	
    	switch(action) {
    	case "UpdateLocation":
    	checkOut.runOnUiThread(new Runnable() {
		    public void run() {
		    	checkOut.stop_pdialogue(); 
		    }
		});
    	break;
    	case "check_out":
    	checkOut.runOnUiThread(new Runnable() {
		    public void run() {
		    	checkOut.stop_pdialogue(); 
		    }
		});
    	break;
    	
    	case "attendance_log":
        	attendanceLog.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	attendanceLog.stop_pdialogue();  
    		    }
    		});
        	break;
    	
    	case "change_password":
    	passwordChanged.runOnUiThread(new Runnable() {
		    public void run() {
		    	passwordChanged.stop_pdialogue();  
		    }
		});
    	break;
    	
    	}
    	
  
	}
	
	
}
