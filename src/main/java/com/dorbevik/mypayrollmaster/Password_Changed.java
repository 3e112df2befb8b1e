/*
 * Lets the user set a new password. The save button checks that the new and confirmation fields
 * agree and that a network is up. It then sends an Asynctask a changepassword request holding the
 * stored user id, the stored current password and the new one. success and stop_pdialogue end the
 * wait, and both dismiss the dialog shown at send time. The first also saves the new password,
 * sets the reset flag to N and opens PayrollActivity; the second shows a toast.
 */
package com.dorbevik.mypayrollmaster;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Password_Changed extends ActionBarActivity {
	EditText email;
	EditText newpass;
	EditText confirmpass;
	Button savee;
	Button back;
	String dob;
	String conpass;
	String forgot;
	String emil;
	String shusr;
	private ProgressDialog pDialog;
	Asynctask webservice;
	DataBase_Helper dataBase_helper;
	private EditText fromDateEtxt;
	private SimpleDateFormat dateFormatter;
	private DatePickerDialog fromDatePickerDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_change);

		dataBase_helper = new DataBase_Helper(getApplicationContext());
		// The user id of the row stored in the local database, sent as user_id.
		shusr = dataBase_helper.userid();
		newpass = (EditText) findViewById(R.id.newpass);
		confirmpass = (EditText) findViewById(R.id.confirmpass);
		savee = (Button) findViewById(R.id.savee);
		back = (Button) findViewById(R.id.back);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait...");

		savee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgot = newpass.getText().toString();
				conpass = confirmpass.getText().toString();
				// Checks run in order: empty, mismatch, then network, and only the first failure
				// is reported. For example, an empty new password with anything in the
				// confirmation gives just "Password is required!".
				if (forgot.length() == 0) {
					newpass.setError("Password is required!");
				} else if (!forgot.equals(conpass)) {
					// Clears an error left by an earlier empty attempt, since that field is now
					// filled.
					newpass.setError(null);
					confirmpass.setError("Password mismatch");
				} else if (isInternetOn()) {
					List<NameValuePair> details = new ArrayList<NameValuePair>();
					details.add(new BasicNameValuePair("action", "changepassword"));
					details.add(new BasicNameValuePair("user_id", shusr));
					// The current password is read from the local database, not typed, so the
					// request carries whatever the phone last stored.
					details.add(new BasicNameValuePair("password", dataBase_helper.old_password()));
					details.add(new BasicNameValuePair("new_password", forgot));
					// The dialog is shown before the task starts so it covers the whole request.
					pDialog.show();
					webservice = new Asynctask(Password_Changed.this);
					webservice.action = "change_password";
					webservice.data = details;
					webservice.execute();
				} else {
					Toast.makeText(getApplicationContext(), "Problem with your network", Toast.LENGTH_LONG).show();
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connec.getActiveNetworkInfo();
		// A network that is still connecting counts as on; no active network gives false.
		return info != null && info.isConnectedOrConnecting();
	}

	public void success(String password) {
		pDialog.dismiss();
		// The password passed in is stored with reset flag N.
		dataBase_helper.update_password(password, "N");
		Intent intent = new Intent(getApplicationContext(), PayrollActivity.class);
		startActivity(intent);
		// finish removes this screen, so back does not return to it.
		finish();
	}

	public void stop_pdialogue() {
		pDialog.dismiss();
		Toast.makeText(this, "Contact administrator", Toast.LENGTH_LONG).show();
	}

}
