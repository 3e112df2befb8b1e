package com.dorbevik.mypayrollmaster;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;

public class Forgott_Password extends ActionBarActivity {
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
				
	}

}
