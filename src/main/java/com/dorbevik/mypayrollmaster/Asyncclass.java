package com.dorbevik.mypayrollmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Asyncclass extends AsyncTask<String, Void, Void> {
   
	private Main_Activity activity2;
    private PayrollActivity activity;
    protected String action;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private Context context;
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");

	private static final String TAG_SUCCESS = "success";	
    protected List data;
	JSONObject json ;

    public Asyncclass(Main_Activity activity1) {
	    this.activity2 = activity1;
	}
	public Asyncclass(PayrollActivity activity) {
	    this.activity = activity;
	}

	@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... args) {
    	 
    	Log.d("santhu", String.valueOf( this.action ));
    	json = jsonParser.makeHttpRequest(url_MyPayrollMaster,"POST", data);
    	try {
    		
    		int success = json.getInt(TAG_SUCCESS);
			JSONObject jsonArray_payroll=new JSONObject();
    		if (success ==1){
    			
    			jsonArray_payroll=json.getJSONObject("data");

    			switch(action){ 	
    			 	case "credential":
    			    	String lkey =jsonArray_payroll.getString("history_pkey");
    			    	String usr_id = jsonArray_payroll.getString("user_id");   
    			   	 	String fn =jsonArray_payroll.getString("firstname");
    			    	String ln = jsonArray_payroll.getString("lastname");    			    	
    			    	String upt =jsonArray_payroll.getString("uploaded_time");
    			    	String pic =jsonArray_payroll.optString("logo");
    			    	String type =jsonArray_payroll.optString("punchtype");
    			    	String flag =jsonArray_payroll.optString("reset_login_flag");
    			    	Log.d("chage", flag.toString());
    			    	activity2.add_credential(lkey, usr_id, fn, ln, upt, pic,type,flag);
    			       
    			    	; break;
    			 	case "login":
    			    	String ak =jsonArray_payroll.getString("history_pkey");
    			    	String at = jsonArray_payroll.getString("uploaded_time");
    			    	String atl = jsonArray_payroll.getString("location");

    			    	activity2.add_History(ak, at, atl);
    			    	
    			    	; 
    			    	;  
            		break;
    			 	case "logout":
    			    	String lg =jsonArray_payroll.getString("history_pkey");
    			    	String lg2 = jsonArray_payroll.getString("uploaded_time");
    			    	String lg3 = jsonArray_payroll.getString("location");

    			    	activity.Logout_History(lg, lg2, lg3);
    			    	
    			    	; 
    			    	;  
            		break;
    			 	 case "check_in":
    			    	String ko =jsonArray_payroll.getString("auditor_pkey");
    			    	String ut = jsonArray_payroll.getString("uploaded_time");
    			    	String cu = jsonArray_payroll.getString("location");
    			    	Log.d("deatails101",cu);
    			    	activity.updateauditor(ko, ut,cu);
    			    	break;
             	}
    		}
    		else{
    			showMessage();
    		}
			} catch (JSONException e) {
				e.printStackTrace();
				showMessage();
			}
    	return null;
    }	

    protected void onPostExecute(String file_url) {
      
    }
    protected void showMessage() {
    	Log.d("action : ", action);
    	 switch (action) {
    	 
    		case "check_in":
    		activity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	activity.stop_pdialogue();;  
    		    }
    		});
    		break;
    		
    		case "logout":
    		activity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	activity.stop_pdialogue();; 
    		    }
    		});
    		break;
    		
    		case "login":
    		activity2.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	activity2.stop_pdialogue();; 
    		    }
    		});
    		break;
    		
    		case "credential":
    		activity2.runOnUiThread(new Runnable() {
    			JSONObject jsonObject = new JSONObject();
    		    public void run() {
    		    	try {
    		    		jsonObject=json.getJSONObject("data");
						
						String lck = jsonObject.optString("locked");
						String count = jsonObject.getString("invalid_login");
						activity2.validation(count,lck);
    		    		
						} catch (JSONException e) {
						e.printStackTrace();
						// no failure count in the reply: the login is stopped all the same
						activity2.stop_pdialogue();
					}  
    		    }
    		});
    		break;
    		
    	
    	}	
		}
	
	
}
