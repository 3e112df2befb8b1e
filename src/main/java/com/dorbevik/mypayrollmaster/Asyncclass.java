/*
 * Posts one request to the web service in the background and routes the data object of a
 * successful reply to a screen callback chosen by action: credential and login go to the main
 * screen, logout and check_in go to the payroll screen. An unsuccessful reply or a missing
 * required field goes through showMessage instead. There, most actions just stop the screen's
 * progress dialog, but credential passes the server's invalid-login count and lock state to the
 * main screen's validation. Callers set action and data before execute.
 */
package com.dorbevik.mypayrollmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Asyncclass extends AsyncTask<String, Void, Void> {
   
	private Main_Activity mainActivity;
    private PayrollActivity payrollActivity;
    protected String action;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private Context context;
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");

	private static final String TAG_SUCCESS = "success";	
    protected List data;
	/**
	 * Kept as a field rather than a local because the credential failure handler reads it inside a
	 * Runnable that the UI thread runs later.
	 */
	JSONObject json ;

    public Asyncclass(Main_Activity activity) {
	    this.mainActivity = activity;
	}
	public Asyncclass(PayrollActivity activity) {
	    this.payrollActivity = activity;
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
    		if (success ==1){
    			
    			// Every action expects data to be an object; a reply without one throws here and
    			// is handled as a failure in the catch below.
    			JSONObject replyData=json.getJSONObject("data");

    			switch(action){ 	
    			 	case "credential":
    			    	String lkey =replyData.getString("history_pkey");
    			    	String usr_id = replyData.getString("user_id");   
    			   	 	String fn =replyData.getString("firstname");
    			    	String ln = replyData.getString("lastname");    			    	
    			    	String upt =replyData.getString("uploaded_time");
    			    	// logo, punchtype and reset_login_flag are optional and become empty
    			    	// strings when absent, while the five fields read with getString are
    			    	// required.
    			    	String pic =replyData.optString("logo");
    			    	String type =replyData.optString("punchtype");
    			    	String flag =replyData.optString("reset_login_flag");
    			    	Log.d("chage", flag.toString());
    			    	mainActivity.add_credential(lkey, usr_id, fn, ln, upt, pic,type,flag);
    			       
    			    	break;
    			 	case "login":
    			    	String ak =replyData.getString("history_pkey");
    			    	String at = replyData.getString("uploaded_time");
    			    	String atl = replyData.getString("location");

    			    	mainActivity.add_History(ak, at, atl);
    			    	
            		break;
    			 	case "logout":
    			    	String lg =replyData.getString("history_pkey");
    			    	String lg2 = replyData.getString("uploaded_time");
    			    	String lg3 = replyData.getString("location");

    			    	payrollActivity.Logout_History(lg, lg2, lg3);
    			    	
            		break;
    			 	 case "check_in":
    			    	String ko =replyData.getString("auditor_pkey");
    			    	String ut = replyData.getString("uploaded_time");
    			    	String cu = replyData.getString("location");
    			    	Log.d("deatails101",cu);
    			    	payrollActivity.updateauditor(ko, ut,cu);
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
    	 // Only the four known actions report a failure; any other action leaves the screen as it
    	 // was.
    	 switch (action) {
    	 
    		case "check_in":
    		payrollActivity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	payrollActivity.stop_pdialogue();  
    		    }
    		});
    		break;
    		
    		case "logout":
    		payrollActivity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	payrollActivity.stop_pdialogue(); 
    		    }
    		});
    		break;
    		
    		case "login":
    		mainActivity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	mainActivity.stop_pdialogue(); 
    		    }
    		});
    		break;
    		
    		case "credential":
    		mainActivity.runOnUiThread(new Runnable() {
    			JSONObject jsonObject = new JSONObject();
    		    public void run() {
    		    	try {
    		    		// Even an unsuccessful credential reply is expected to carry a data object
    		    		// with invalid_login; locked is optional and reads as an empty string when
    		    		// missing.
    		    		jsonObject=json.getJSONObject("data");
						
						String lck = jsonObject.optString("locked");
						String count = jsonObject.getString("invalid_login");
						mainActivity.validation(count,lck);
    		    		
						} catch (JSONException e) {
						e.printStackTrace();
						// no failure count in the reply: the login is stopped all the same
						mainActivity.stop_pdialogue();
					}  
    		    }
    		});
    		break;
    		
    	
    	}	
		}
	
	
}
