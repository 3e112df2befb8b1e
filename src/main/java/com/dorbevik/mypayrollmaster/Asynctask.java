package com.dorbevik.mypayrollmaster;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asynctask extends AsyncTask<String, Void, Void> {
   
	private Attendance_Log activity3;
	private CheckOut activity1;
	private Password_Changed activity2;
	private Update_Location activity4;
    protected String action;
	JSONParser jsonParser = new JSONParser();
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");
    private static final String TAG_SUCCESS = "success";	
    protected List data;


    public Asynctask(Attendance_Log activity) {
	    this.activity3 = activity;
	}
	public Asynctask(CheckOut activity) {
	    this.activity1 = activity;
	}
	public Asynctask(Password_Changed activity){
		this.activity2=activity;
	}
public Asynctask(Update_Location activity){
	this.activity4=activity;
}
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
       
    }

    @Override
    protected Void doInBackground(String... args) {
    	
    	 String k=data.toString();
    	 Log.d("find action", action);
    	JSONObject json = jsonParser.makeHttpRequest(url_MyPayrollMaster,"POST", data);
    	
       		try {
       			Log.d("find action1", action);
    		int success = json.getInt(TAG_SUCCESS);
    		JSONObject jsonArray_payroll=new JSONObject();
    		JSONArray arrdata;
    		if (success ==1)
    		{
    			Log.d("find action2", action);
    			jsonArray_payroll=json.getJSONObject("data");

    			switch(action){
    			
    			case "UpdateLocation":     
    		    	 String uk = jsonArray_payroll.getString("mob_location_pkey");
    		    	 String uct = jsonArray_payroll.getString("uploaded_time");		    	
    		    	 String ul = jsonArray_payroll.optString("location");
    		    	 activity1.locationupdated(uk, uct, ul);
    		    	 
    		    	 break;
    			case "check_out":
    		    	 String ck = jsonArray_payroll.getString("auditor_pkey");
    		    	 String ct = jsonArray_payroll.getString("uploaded_time");   			 	
    		    	 String cur = jsonArray_payroll.optString("location");
    		    	 activity1.updatecheckout(ck, ct,cur);
    		    	 break;
               case "attendance_log":
            	    String ot = jsonArray_payroll.getString("auditor_pkey");
   			    	String cu = jsonArray_payroll.getString("uploaded_time");   			 	
   			    	String cut = jsonArray_payroll.optString("location");
   			    	activity3.updatecheckout(ot, cu,cut);
   			    	break;
              case "change_password":     
   		    	 String password = jsonArray_payroll.getString("password");
   		    	 activity2.success(password);
   		    	 break;
           	case "updates_tables":     
  		    	 String ug = jsonArray_payroll.getString("mob_location_pkey");
  		    	 String uh = jsonArray_payroll.getString("uploaded_time");		    	
  		    	 String kj = jsonArray_payroll.optString("location");
  		    	 activity4.locationupdated(ug, uh, kj);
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
    
    protected void showmessage() {
    	
    	switch(action) {
    	case "UpdateLocation":
    	activity1.runOnUiThread(new Runnable() {
		    public void run() {
		    	activity1.stop_pdialogue();; 
		    }
		});
    	break;
    	case "check_out":
    	activity1.runOnUiThread(new Runnable() {
		    public void run() {
		    	activity1.stop_pdialogue();; 
		    }
		});
    	break;
    	
    	case "attendance_log":
        	activity3.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	activity3.stop_pdialogue();;  
    		    }
    		});
        	break;
    	
    	case "change_password":
    	activity2.runOnUiThread(new Runnable() {
		    public void run() {
		    	activity2.stop_pdialogue();;  
		    }
		});
    	break;
    	
    	}
    	
  
	}
	
	
}
