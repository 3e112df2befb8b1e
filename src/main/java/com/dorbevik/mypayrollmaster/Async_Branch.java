/*
 * Posts a parameter list to the web service on a background thread and, when the reply's success
 * flag is 1, walks its data array of branch rows. For action payroll the stored branches are
 * cleared and each row is passed to the payroll screen's update_branches, followed by one toast.
 * For listbranches each row goes to the main screen's update_branches. The constructor decides
 * which screen receives results, and the caller must set action and data before execute, because
 * doInBackground reads both. An unsuccessful or malformed reply goes to showMessage instead.
 */
package com.dorbevik.mypayrollmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Async_Branch extends AsyncTask<String, Void, Void> {
   
	private Main_Activity mainActivity;
    private PayrollActivity payrollActivity;
    protected String action;
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	private Context context;
	/**
	 * The address is read from the mypayrollmaster.url system property when it is set, otherwise
	 * the built-in default is used, and it is shared by every instance.
	 */
	private static String url_MyPayrollMaster = System.getProperty("mypayrollmaster.url", "https://203.0.113.10/ws/webservice.php");

	private static final String TAG_SUCCESS = "success";	
    /**
     * The request parameters, posted as they are and read only inside doInBackground, so they must
     * be assigned before execute.
     */
    protected List data;

    public Async_Branch(Main_Activity activity) {
	    this.mainActivity = activity;
	}
	public Async_Branch(PayrollActivity activity) {
	    this.payrollActivity = activity;
	}

  public Async_Branch(Context context) {
	  this.context=context;
}

@Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... args) {
    	 
    	Log.d("santhu", String.valueOf( this.data ));
    	// Runs on the worker thread, so the network call does not block the UI; the reply is
    	// expected to be a JSON object carrying a success flag.
    	JSONObject json = jsonParser.makeHttpRequest(url_MyPayrollMaster,"POST", data);
    	Log.d("data4", json.toString());
    	try {
    		
    		// getInt throws when success is missing, so a reply without the flag, or without a
    		// data array, lands in the catch and ends in showMessage just like a success value
    		// other than 1.
    		int success = json.getInt(TAG_SUCCESS);
    		if (success ==1){
    			JSONArray arrdata;
    			// action selects which screen receives the rows; a value matching neither case
    			// stores nothing and reports nothing.
    			switch(action){ 	
    			 	case "payroll":
    			 		arrdata=json.getJSONArray("data");
    			 		// the stored branches are replaced only by a list that has arrived
    			 		payrollActivity.dbHelper.delete_branches();
    			    	for(int ii=0;ii<arrdata.length();ii++){
    			    	final JSONObject obj = arrdata.getJSONObject(ii);
    			    	// optString turns a missing field into an empty string, so an incomplete
    			    	// branch row is still stored rather than stopping the loop.
    			    	String  company_code=obj.optString("company_code").toString();
    			    	String  branch_code=obj.optString("branch_code").toString();
    			    	String  branch_name=obj.optString("branch_name").toString();	
    			    	String  address=obj.optString("address").toString();
    			    	String  city=obj.optString("city").toString();
    			    	String  state=obj.optString("state").toString();
    			    	String  pincode=obj.optString("pincode").toString();
    			    	String  latitude=obj.optString("latitude").toString();
    			    	String  longitude=obj.optString("longitude").toString();
    			    	String  status=obj.optString("status").toString();
    			    	String  deleted=obj.optString("deleted").toString();
    			    	
    			    	payrollActivity.update_branches(company_code,branch_code,branch_name,address,city,state,pincode,latitude,longitude,status,deleted);
				 }
    			    	// Toasts must be shown on the UI thread, hence runOnUiThread from the
    			    	// background method; it appears once after all rows, even when the array
    			    	// is empty.
    			    	payrollActivity.runOnUiThread(new Runnable() {
    			    	    public void run() {
    			    	    	Toast.makeText(payrollActivity, "Branches updated ", Toast.LENGTH_SHORT).show();
    			    	    }
    			    	});
    			    	break;
    			 	case "listbranches":
    			 		arrdata=json.getJSONArray("data");
    			    	for(int ii=0;ii<arrdata.length();ii++){
    			    	final JSONObject obj = arrdata.getJSONObject(ii);
    			    	String  company_code=obj.optString("company_code").toString();
    			    	String  branch_code=obj.optString("branch_code").toString();
    			    	String  branch_name=obj.optString("branch_name").toString();	
    			    	String  address=obj.optString("address").toString();
    			    	String  city=obj.optString("city").toString();
    			    	String  state=obj.optString("state").toString();
    			    	String  pincode=obj.optString("pincode").toString();
    			    	String  latitude=obj.optString("latitude").toString();
    			    	String  longitude=obj.optString("longitude").toString();
    			    	String  status=obj.optString("status").toString();
    			    	String  deleted=obj.optString("deleted").toString();
    			    	
    			    	mainActivity.update_branches(company_code,branch_code,branch_name,address,city,state,pincode,latitude,longitude,status,deleted);
				 }break;
    			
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
    
    protected void onProgressUpdate(String... progress) {
        Log.d("ANDRO_ASYNC",progress[0]);
    }
 
    @SuppressWarnings("deprecation")
	@Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
      
    }
    /**
     * Reports a failed reply on the UI thread to the screen this task was built with: the payroll
     * screen only stops its progress dialog, while the main screen also dismisses its dialog and
     * asks the user to contact the administrator.
     */
    protected void showMessage() {
    	// a task started by the check-in screen tells that screen
    	if (payrollActivity != null)
    		payrollActivity.runOnUiThread(new Runnable() {
    		    public void run() {
    		    	payrollActivity.stop_pdialogue();
    		    }
    		});
    	else
		mainActivity.runOnUiThread(new Runnable() {
		    public void run() {
		    	mainActivity.dialog.dismiss();
		    	Toast.makeText(mainActivity,"contact administrator", Toast.LENGTH_LONG).show();  
		    }
		});
	}
	
}
