/*
 * Keeps the app's local SQLite store of branches, a single credential row, in/out punches, login
 * history and location updates. The constructor opens the writable database, which creates the
 * tables on a fresh install. Most methods fetch the handle again before use, because several
 * inserts close it. Inserts into the auditor, history and location tables leave uploaded_time
 * empty. The get…Details and gethistory queries pick up those pending rows, and the
 * updated…/serverupdate methods stamp them by primary key. Methods returning a Cursor leave
 * closing it to the caller.
 */
package com.dorbevik.mypayrollmaster;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DataBase_Helper extends SQLiteOpenHelper{

	static final String DATABASE_NAME = "MyPayrollMasterdb1.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table
	 * and discards all stored rows.
	 */
	static final int DATABASE_VERSION = 1;
	/**
	 * Shared handle, reassigned by most methods before use because add_Credential, addhistory,
	 * auditor and locationUpdate close the connection after writing.
	 */
	SQLiteDatabase db;
	
	// Branches table name
    static final String TABLE_BRANCHES = "test1";
	// Branches table column names
	static final String COLUMN_BRANCH_PKEY = "branch_pkey";
    static final String COLUMN_COMPANY_CODE = "company_code";
    static final String COLUMN_BRANCH_CODE = "branch_code";
	static final String COLUMN_BRANCH_NAME = "branch_name";
	static final String COLUMN_ADDRESS = "address";
	static final String COLUMN_CITY = "city";
	static final String COLUMN_STATE = "state";
	static final String COLUMN_PINCODE = "pincode";
	/**
	 * Latitude and longitude column names are reused by all five tables; only the branch table
	 * declares them DOUBLE, so numeric text stored there gets REAL affinity and can be read back
	 * with getDouble.
	 */
	static final String COLUMN_LAT = "latitude";
	static final String COLUMN_LONG = "longitude";
	static final String COLUMN_STATUS = "status";
	static final String COLUMN_DELETED = "deleted";
	
	// User Credentials table name
	static final String TABLE_USER_CREDENTIAL = "mob_user_credentials";
		// User credentials table column names
	static final String COLUMN_USER_PKEY = "user_pkey";
	static final String COLUMN_USER = "user_id";
	static final String COLUMN_FIRST_NAME = "firstname";
	static final String COLUMN_LAST_NAME = "lastname";
	static final String COLUMN_PASSWORD = "password";
	static final String COLUMN_SECURITY = "security_code";
	static final String COLUMN_MAC = "mac_address";
	static final String COLUMN_IMEI = "imei";
	static final String COLUMN_PUNCH_TYPE = "punch_type";
	static final String COLUMN_RESET_LOGIN_FLAG = "reset_login_flag";
	/**
	 * In the auditor, history and location tables, a NULL or empty uploaded_time marks a row as
	 * not yet stamped, which is what the pending queries select.
	 */
	static final String COLUMN_UPLOADED_TIME = "uploaded_time";
	static final String COLUMN_INVALID_LOGIN = "invalid_login";
	static final String COLUMN_LOCK = "locked";
	
	// Login auditor table schema
	static final String TABLE_LOGIN_AUDITOR = "mob_user_login_auditor";
	static final String COLUMN_AUDITOR_PKEY = "auditor_pkey";
	static final String COLUMN_TIME_CHECK = "time_check";
	static final String COLUMN_IN_OUT ="in_out";
	static final String COLUMN_LOCATION = "location";
	
	// User login history
	static final String TABLE_LOGIN_HISTORY = "mob_user_login_history";
	static final String COLUMN_HISTORY_PKEY = "history_pkey";
	static final String COLUMN_HISTORY_TYPE = "history_type";
	static final String COLUMN_HISTORY_TIME = "access_time";
	
	// Location table schema
	static final String TABLE_UPDATE_LOCATION = "mob_user_update_location";
	static final String COLUMN_UPDATE_PKEY ="update_pkey";
	static final String COLUMN_UPDATE_LOCATION_TIME = "update_location_time";
	/**
	 * Only the credential table declares this column; the location table does not.
	 */
	static final String COLUMN_TOKEN ="token";
	
	
	public DataBase_Helper(Context context)
	{

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the writable database here triggers onCreate on first run, so every table exists
		// before any other method runs.
		db = this.getWritableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_BRANCHES = " CREATE TABLE IF NOT EXISTS " + TABLE_BRANCHES + "("
                + COLUMN_BRANCH_PKEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_COMPANY_CODE +" VARCHAR," + COLUMN_BRANCH_CODE + " VARCHAR,"
				+ COLUMN_BRANCH_NAME + " VARCHAR," + COLUMN_ADDRESS + " VARCHAR,"
				+ COLUMN_CITY + " VARCHAR," + COLUMN_STATE + " VARCHAR,"
				+ COLUMN_PINCODE + " VARCHAR," + COLUMN_LAT + " DOUBLE,"
				+ COLUMN_LONG + " DOUBLE," + COLUMN_STATUS + " VARCHAR,"
				+ COLUMN_DELETED +" VARCHAR )";
		
		// The credential table has no primary key or unique constraint; add_Credential keeps it to
		// one row by inserting only while it is empty, and the update methods match rows whose
		// user_pkey is 0.
		String CREATE_USER_CREDENTIAL = " CREATE TABLE IF NOT EXISTS " + TABLE_USER_CREDENTIAL + "("
				+ COLUMN_USER_PKEY + " INTEGER," + COLUMN_USER +" VARCHAR,"
				+ COLUMN_FIRST_NAME + " VARCHAR," + COLUMN_LAST_NAME + " VARCHAR,"
				+ COLUMN_PASSWORD + " VARCHAR," + COLUMN_SECURITY + " VARCHAR,"
				+ COLUMN_MAC + " VARCHAR," + COLUMN_IMEI + " VARCHAR,"
				+ COLUMN_PUNCH_TYPE + " VARCHAR," + COLUMN_LAT + " VARCHAR,"
				+ COLUMN_LONG + " VARCHAR," + COLUMN_TOKEN + " VARCHAR,"
				+ COLUMN_LOCK + " TEXT DEFAULT N,"
				+ COLUMN_INVALID_LOGIN +" INTEGER DEFAULT 0,"
				+ COLUMN_RESET_LOGIN_FLAG +" VARCHAR,"
				+ COLUMN_UPLOADED_TIME +" VARCHAR)";
		String CREATE_LOGIN_AUDITOR = " CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_AUDITOR + "("
				+ COLUMN_AUDITOR_PKEY + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USER +" VARCHAR,"
				+ COLUMN_TIME_CHECK + " VARCHAR," + COLUMN_IN_OUT + " TEXT,"
				+ COLUMN_LOCATION + " VARCHAR," + COLUMN_LAT +" VARCHAR,"
				+ COLUMN_LONG + " VARCHAR," + COLUMN_UPLOADED_TIME +" VARCHAR )";
		
		String CREATE_LOGIN_HISTORY = " CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_HISTORY + "("
				+ COLUMN_HISTORY_PKEY + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USER +" VARCHAR,"
				+ COLUMN_HISTORY_TYPE + " VARCHAR," + COLUMN_HISTORY_TIME + " VARCHAR,"
				+ COLUMN_LAT + " VARCHAR," + COLUMN_LONG + " VARCHAR,"
				+ COLUMN_LOCATION + " VARCHAR," + COLUMN_UPLOADED_TIME +" VARCHAR)";
		
		String CREATE_UPDATE_LOCATION = " CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_LOCATION + "("
				+ COLUMN_UPDATE_PKEY + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_USER + " VARCHAR,"
				+ COLUMN_UPDATE_LOCATION_TIME + " VARCHAR," + COLUMN_LOCATION +" VARCHAR,"
				+ COLUMN_LAT +" VARCHAR," + COLUMN_LONG +" VARCHAR,"
				+ COLUMN_UPLOADED_TIME + " VARCHAR)";
		
		// IF NOT EXISTS lets each statement run harmlessly when the table is already present.
		db.execSQL(CREATE_BRANCHES);
		db.execSQL(CREATE_USER_CREDENTIAL);
		db.execSQL(CREATE_LOGIN_AUDITOR);
		db.execSQL(CREATE_LOGIN_HISTORY);
		db.execSQL(CREATE_UPDATE_LOCATION);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{

		// All five tables are dropped before onCreate rebuilds them, so an upgrade loses every
		// branch, credential and unstamped record.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRANCHES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_AUDITOR);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_CREDENTIAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATE_LOCATION);
		// Create tables again
		onCreate(db);	
	}
	
	public void add_Branchs(String companyCode,String branchCode,String branchName,String address,String city,
			                String state,String pincode,String latitude,String longitude,String status,String deleted)
	{
		db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_COMPANY_CODE, companyCode);
		values.put(COLUMN_BRANCH_CODE, branchCode);
		values.put(COLUMN_BRANCH_NAME, branchName);
		values.put(COLUMN_ADDRESS, address);
		values.put(COLUMN_CITY, city);
		values.put(COLUMN_STATE, state);
		values.put(COLUMN_PINCODE, pincode);
		// Coordinates arrive as strings; the DOUBLE columns convert numeric text to REAL, which
		// distanceToBranch reads with getDouble.
		values.put(COLUMN_LAT, latitude);
		values.put(COLUMN_LONG, longitude);
		values.put(COLUMN_STATUS, status);
		values.put(COLUMN_DELETED, deleted);
	
		// Inserting Row
		db.insert(TABLE_BRANCHES, null, values);
	
	}
	public void delete_branches()
	{
		db = this.getReadableDatabase();
		// A null where clause matches all rows, so every branch is removed.
		db.delete(TABLE_BRANCHES, null,null);
	}
	
	public boolean check()
	{
		// EXISTS always yields exactly one row holding 1 if the credential table has any row and 0
		// if it is empty, so moveToFirst always lands on a row.
		String query = "SELECT EXISTS(SELECT * FROM " + TABLE_USER_CREDENTIAL+ ")";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor =  db.rawQuery(query, null);
		cursor.moveToFirst();
        int ch = cursor.getInt(0);
        boolean ifPresent = (ch == 1);
        cursor.close();
        return ifPresent;
	    
	}
	
	public boolean getLogin(String userid,String password)
	{
		db = this.getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_USER_CREDENTIAL + " WHERE "+COLUMN_USER+" = ? AND " +COLUMN_PASSWORD+" = ?";
		// Both values are passed as bound arguments, and any matching row counts as success;
		// String.valueOf turns a null argument into the text "null".
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(userid), String.valueOf(password) });
		boolean flg;
		if(cursor.getCount() > 0)
		{
			flg = true;
		}
		else
			flg = false;
		cursor.close();
		return flg;
	}
	public String reset_flag()
	{
		db = this.getWritableDatabase();
		// With no WHERE clause the flag comes from the first row SQLite returns, and an empty
		// table yields null.
		String swl = "SELECT "+COLUMN_RESET_LOGIN_FLAG+" FROM " + TABLE_USER_CREDENTIAL;
		Cursor c = db.rawQuery(swl, null);
		String flag = null;
		if(c != null && c.moveToNext())
		{
		   flag = c.getString(c.getColumnIndex(COLUMN_RESET_LOGIN_FLAG));
		
		}
		c.close();
		return flag;
	}
	public boolean reset(String user)
	{
		db = this.getWritableDatabase();
		// Only the user id is compared; the password is not checked.
		String sql = "SELECT * FROM " + TABLE_USER_CREDENTIAL + " WHERE "+COLUMN_USER+" = ?";
		Cursor cv = db.rawQuery(sql, new String[] { String.valueOf(user) });
		boolean flg;
		if(cv.getCount() > 0)
			{
				flg = true;
			}
		else
			flg = false;  
		cv.close();
		return flg;
	}
	public boolean add_Credential(String kl,String userid, String firstname, String lastname, String password,String security
			,String mac,String imei,String uploadedtime,String type,String flg){
			// Same existence probe as check(); when any credential row exists nothing is written
			// and false is returned, so this path stores at most one row.
			String query = "SELECT EXISTS(SELECT * FROM " + TABLE_USER_CREDENTIAL+ ")";
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor =  db.rawQuery(query, null);
	        cursor.moveToFirst();
	        int ch = cursor.getInt(0);
	        boolean added;
	        if(ch == 1)
	        {
	        	added = false;
	        }
	        else
	        {
	        	db = this.getWritableDatabase();
	        	ContentValues values = new ContentValues();
	        	// kl becomes user_pkey; INTEGER affinity stores numeric text such as "0" as the
	        	// integer that the user_pkey=0 updates match.
	        	values.put(COLUMN_USER_PKEY, kl);
	        	values.put(COLUMN_USER, userid); 
	        	values.put(COLUMN_FIRST_NAME, firstname);
	        	values.put(COLUMN_LAST_NAME, lastname);
	        	values.put(COLUMN_PASSWORD, password);
	        	values.put(COLUMN_SECURITY, security);
	        	values.put(COLUMN_MAC, mac);
	        	values.put(COLUMN_IMEI, imei);
	        	values.put(COLUMN_UPLOADED_TIME, uploadedtime);
	        	values.put(COLUMN_PUNCH_TYPE, type);
	        	values.put(COLUMN_RESET_LOGIN_FLAG, flg);
	        	// Inserting Row
	        	db.insert(TABLE_USER_CREDENTIAL, null, values);
	        	added  = true;
	        }
	        cursor.close();
	        // Because the connection is closed here, later methods call getWritableDatabase again
	        // instead of relying on the field.
	        db.close(); // Closing database connection
	    return added;
	    }
	public void Update_Credential(String ky,String usid,String fname,String lname,String pwd,String secure,
			                      String mcc,String im,String upld,String type,String reset_flag)
	{
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
    	values.put(COLUMN_USER_PKEY, ky);
    	values.put(COLUMN_USER, usid); 
    	values.put(COLUMN_FIRST_NAME, fname);
    	values.put(COLUMN_LAST_NAME, lname);
    	values.put(COLUMN_PASSWORD, pwd);
    	values.put(COLUMN_SECURITY, secure);
    	values.put(COLUMN_MAC, mcc);
    	values.put(COLUMN_IMEI, im);
    	values.put(COLUMN_UPLOADED_TIME, upld);
    	values.put(COLUMN_PUNCH_TYPE, type);
    	values.put(COLUMN_RESET_LOGIN_FLAG, reset_flag);
    	// Only rows whose user_pkey is 0 are rewritten; if the stored key differs, no row changes
    	// and no error is raised.
    	db.update(TABLE_USER_CREDENTIAL, values, "user_pkey=0", null);
	    
	}
	
	/**
	 * Returns an open cursor over every credential column, which the caller must close.
	 */
	public Cursor validate()
	{
		db = this.getWritableDatabase();
		String sql = "SELECT * FROM " + TABLE_USER_CREDENTIAL +" ";
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	public void user_validation(String lock,int invalidLogin)
	{
		db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put(COLUMN_LOCK, lock);
		// Both values are stored as given, with no incrementing here, so the caller passes the new
		// failed-login count.
		value.put(COLUMN_INVALID_LOGIN, invalidLogin);
		db.update(TABLE_USER_CREDENTIAL, value,"user_pkey=0", null);
	}
	public void update_password(String pw,String flg)
	{
		db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_PASSWORD, pw);
		values.put(COLUMN_RESET_LOGIN_FLAG, flg);
		// Password and reset flag are replaced together on the user_pkey 0 row.
		db.update(TABLE_USER_CREDENTIAL, values, "user_pkey=0", null);
	}
	
	public String old_password()
	{
		db = this.getWritableDatabase();
		String pas = null;
		String sql ="SELECT "+ COLUMN_PASSWORD + " FROM " + TABLE_USER_CREDENTIAL +" ";
		Cursor c = db.rawQuery(sql, null);
		// Reads the first row only and returns null when the table is empty.
		if(c!= null && c.moveToFirst()){
		pas = c.getString(c.getColumnIndex(COLUMN_PASSWORD));
	}
		c.close();
		return pas;
	}
	
	public String userid()
	{
	     db = this.getWritableDatabase();
	     String usr = null;
	     String sql = "SELECT "+ COLUMN_USER +" FROM " + TABLE_USER_CREDENTIAL;
	     Cursor cd = db.rawQuery(sql, null);
	     // Same first-row rule as old_password: null when no credential exists.
	     if(cd != null && cd.moveToFirst()){
	     usr = cd.getString(cd.getColumnIndex(COLUMN_USER));	
	     }
	     cd.close();
		return usr;
	}
		
	public Cursor Punch_type()
	{
		db = this.getWritableDatabase();
		String SQL = "SELECT * FROM " + TABLE_USER_CREDENTIAL;					
		Cursor c = db.rawQuery(SQL, null);
		
		return c;
	}
	
    // Distance in meters from the given point to the first stored branch
    public float distanceToBranch(double lat2,double lng2){
		
		db = this.getReadableDatabase();
		String z = "SELECT * FROM " + TABLE_BRANCHES;
		Cursor cr = db.rawQuery(z, null);
	    int n= cr.getCount();
	    float dist;
		dist = 0;
		double lat1 ;
		double lng1 ;
		if(n != 0){
	    int i = 0;
	    // This block runs at most once, so only the first branch row returned is measured; with no
	    // branches the result stays 0.
	    if(i < n)
	    {
			cr.moveToNext();	    	
		   lat1 = cr.getDouble(cr.getColumnIndex(COLUMN_LAT));
		   lng1 = cr.getDouble(cr.getColumnIndex(COLUMN_LONG));
		   double earthRadius = 6371000; //meters
           double dLat = Math.toRadians(lat2-lat1);
           double dLng = Math.toRadians(lng2-lng1);
           // Haversine formula: a is the squared half-chord and c the central angle in radians.
           // For two points 0.001° of latitude apart, dLat ≈ 1.745e-5 rad, c ≈ 1.745e-5, and dist
           // ≈ 6371000 × 1.745e-5 ≈ 111 m.
           double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
        		      Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                      Math.sin(dLng/2) * Math.sin(dLng/2);
           double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
           dist = (float) (earthRadius * c);
           Log.d("distance", String.valueOf(dist));
           
	    }
		}
		cr.close();
		return dist;
	}
	    
    public String userfname()
    {
      db = this.getWritableDatabase();
      String sql ="SELECT * FROM "+ TABLE_USER_CREDENTIAL;
      Cursor c = db.rawQuery(sql, null);
      String name;
      if(c != null && c.moveToFirst()){
    	  String out = c.getString(c.getColumnIndex(COLUMN_FIRST_NAME));
          String a = c.getString(c.getColumnIndex(COLUMN_LAST_NAME));
          String face = out+" "+a;
          // Uppercases only the first character of "first last", so "first last" becomes "First
          // last".
          name = face.substring(0,1).toUpperCase()+face.substring(1);
      }
      else
      {
    	  name = null;
      }
      c.close();
		return name;
    }
    
    /**
     * In the signature lng comes before lt, and each value goes into its own column. The method
     * returns true whatever insert reports.
     */
    public boolean addhistory(String usr,String tpe,String tm,String lng,String lt,String locate,String uptime)
    {
    	db = this.getWritableDatabase();
    	ContentValues cv = new ContentValues();
    	cv.put(COLUMN_USER, usr);
    	cv.put(COLUMN_HISTORY_TYPE, tpe);
    	cv.put(COLUMN_HISTORY_TIME, tm);
    	cv.put(COLUMN_LAT, lt);
    	cv.put(COLUMN_LONG, lng);
    	cv.put(COLUMN_LOCATION, locate);
    	cv.put(COLUMN_UPLOADED_TIME, uptime);
    	db.insert(TABLE_LOGIN_HISTORY, null, cv);
        db.close();
		return true;
    	
    }
    
    public Cursor gethistory()
    {
      db = this.getReadableDatabase();
      // limit 0,1 means offset 0 and count 1, so at most one unstamped history row is returned per
      // call; the caller closes the cursor.
      String sql = "SELECT * FROM "+ TABLE_LOGIN_HISTORY + " WHERE " +COLUMN_UPLOADED_TIME+" IS  NULL or "+
    		       COLUMN_UPLOADED_TIME +" = ''"+" limit "+"0,1 ";
      Cursor cursor = db.rawQuery(sql, null);
      return cursor;
    	
    }
    
    public void updatehistory(String ky,String ut)
    {
    	db = this.getWritableDatabase();
    	ContentValues valu = new ContentValues();
    	valu.put(COLUMN_UPLOADED_TIME, ut);
    	// ky is concatenated into the WHERE clause, so it must be a numeric key string; stamping
    	// uploaded_time removes the row from gethistory's results.
    	db.update(TABLE_LOGIN_HISTORY, valu, COLUMN_HISTORY_PKEY +" = "+ky, null);
    	
    }
    
    
    public void login_update(String kl,String tl,String ll)
    {
    	db = this.getWritableDatabase();
    	ContentValues ves = new ContentValues();
    	ves.put(COLUMN_UPLOADED_TIME, tl);
    	ves.put(COLUMN_LOCATION, ll);
    	// Like updatehistory, but this also overwrites the stored location text.
    	db.update(TABLE_LOGIN_HISTORY, ves, COLUMN_HISTORY_PKEY +" = "+kl, null);   	
    	
    }
	public boolean auditor(String uerid, String ctime, String in_out,String location,String lat,String lg)
	{
		db = this.getWritableDatabase();
		ContentValues cc = new ContentValues();
		cc.put(COLUMN_USER, uerid);
		cc.put(COLUMN_TIME_CHECK, ctime);
		cc.put(COLUMN_IN_OUT, in_out);
		cc.put(COLUMN_LOCATION, location);
		cc.put(COLUMN_LAT, lat);
		cc.put(COLUMN_LONG, lg);
		// uploaded_time is left NULL, so the punch stays in getAuditorDetails results until
		// updated or updated_loc stamps it.
		db.insert(TABLE_LOGIN_AUDITOR, null, cc);
        db.close();
		return true;
	}

	public Cursor getAuditorDetails(){
	    db = this.getWritableDatabase();
	    // Returns every unstamped auditor row in no guaranteed order; the caller closes the
	    // cursor.
	    String sql = "SELECT * FROM "+ TABLE_LOGIN_AUDITOR + " WHERE " +COLUMN_UPLOADED_TIME+" IS  NULL or "+
	    		     COLUMN_UPLOADED_TIME +" = '' ";
	    Cursor cursor = db.rawQuery(sql, null);
		return cursor;
		}
	
	    public Cursor getall()
	    {
	    	db = this.getWritableDatabase();
	    	// strftime extracts the date part and yields NULL unless time_check is in a format
	    	// SQLite's date functions accept; "order by 2,3" sorts by time_check, then in_out.
	    	String sql = " select strftime('%Y-%m-%d', time_check) as  t_date ,"
	    			     +"time_check,in_out,location from mob_user_login_auditor order by 2,3";
	        Cursor cg = db.rawQuery(sql, null);
	    	return cg;
	    }
	
	public Cursor getAuditorView(){
	    db = this.getWritableDatabase();
	    String sql = "SELECT * FROM "+ TABLE_LOGIN_AUDITOR;
	    Cursor cursor = db.rawQuery(sql, null);
	  
	    int a =cursor.getCount();
	    // An empty table yields null instead of an empty cursor, so callers must check for null
	    // before reading.
	    if(a == 0) {
	    	cursor.close();
	    	cursor = null;
	    }
			
		return cursor;
		}	
	
	public ArrayList<Employee> getAuditorgridview(){
	    ArrayList<Employee> employees = new ArrayList<Employee>();
	    SQLiteDatabase database = this.getReadableDatabase();
	    String[] columns = new String[] { COLUMN_AUDITOR_PKEY,COLUMN_TIME_CHECK, COLUMN_IN_OUT,COLUMN_LOCATION};
	    // Newest punches come first through descending auditor_pkey; the key is selected, but only
	    // time, in/out and location are copied.
	    Cursor c = database.query(TABLE_LOGIN_AUDITOR, columns, null, null, null, null, COLUMN_AUDITOR_PKEY + " DESC");
	    
	    Employee emp;
	    String time;
	    String in_out;
	    String location;

	    if (c != null)
	        while (c.moveToNext()) {

	        	time = c.getString(c.getColumnIndex(COLUMN_TIME_CHECK));
	        	in_out = c.getString(c.getColumnIndex(COLUMN_IN_OUT));
	        	location = c.getString(c .getColumnIndex(COLUMN_LOCATION));

	            emp = new Employee();
	            emp.setTime(time);
	            emp.setInOut(in_out);
	            emp.setLocation(location);

	            employees.add(emp);
	        }
	    c.close();
	    db.close();
	    return employees;
	}
	
	public boolean updated(String akey, String atime){
	    db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(COLUMN_UPLOADED_TIME, atime);
	    db.update(TABLE_LOGIN_AUDITOR, values, COLUMN_AUDITOR_PKEY +" = "+akey,null);
	    return true;
	}
	
	public void updated_loc(String k,String t,String l)
	{
		db = this.getWritableDatabase();
		ContentValues value = new ContentValues();
		value.put(COLUMN_UPLOADED_TIME, t);
		value.put(COLUMN_LOCATION,l );
		// Stamps one auditor row as uploaded and replaces its location text; k is concatenated
		// into the WHERE clause.
		db.update(TABLE_LOGIN_AUDITOR, value, COLUMN_AUDITOR_PKEY +" = "+k, null);
		
	}
	
	public boolean locationUpdate(String uerid, String TME,String loc,String lt,String ln){
	db = this.getWritableDatabase();
	ContentValues cc = new ContentValues();
	cc.put(COLUMN_USER, uerid);
	cc.put(COLUMN_UPDATE_LOCATION_TIME, TME);
	cc.put(COLUMN_LOCATION, loc);
	cc.put(COLUMN_LAT, lt);
	cc.put(COLUMN_LONG, ln);
	// uploaded_time is left NULL, making the row pending for getUpdateDetails.
	db.insert(TABLE_UPDATE_LOCATION, null, cc);
	db.close();
	return true;
	}
	public ArrayList<Locations> getUpdategridview(){
	    ArrayList<Locations> locations = new ArrayList<Locations>();
	    SQLiteDatabase database = this.getReadableDatabase();
	    String[] columns = new String[] { COLUMN_UPDATE_PKEY,COLUMN_UPDATE_LOCATION_TIME, COLUMN_LOCATION,COLUMN_UPLOADED_TIME};
	    // Newest first; each Locations gets only time and location, and both are logged at verbose
	    // level.
	    Cursor c = database.query(TABLE_UPDATE_LOCATION, columns, null, null, null, null, COLUMN_UPDATE_PKEY + " DESC");
	    
	    Locations emp;
	    String time;
	    String location;
	    int pkey;

	    if (c != null)
	        while (c.moveToNext()) {

	        	time = c.getString(c.getColumnIndex(COLUMN_UPDATE_LOCATION_TIME));
	        	location = c.getString(c .getColumnIndex(COLUMN_LOCATION));
	        	pkey = c.getInt(c.getColumnIndex(COLUMN_UPDATE_PKEY));
	        	

	            emp = new Locations();
	            emp.setTime(time);
	            emp.setLocation(location);
	            	          
	            Log.v("DBHelper: ", "Code: "+ time);
	            Log.v("DBHelper: ", "Email: "+ location);

	            locations.add(emp);
	        }
	    c.close();
	    database.close();
	    return locations;
	}
	
	
	
	public boolean serverupdate(String akey, String atime,String aloc){
	    db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(COLUMN_UPLOADED_TIME, atime);
	    values.put(COLUMN_LOCATION, aloc);
	    // Stamps uploaded_time and rewrites the location of one location-update row; akey is
	    // concatenated into the WHERE clause.
	    db.update(TABLE_UPDATE_LOCATION, values, COLUMN_UPDATE_PKEY +" = "+akey,null);
	    return true;
	}
	
	public boolean updatedlocation(String akey, String atime){
	    db = this.getWritableDatabase();
	    ContentValues values = new ContentValues();
	    values.put(COLUMN_UPLOADED_TIME, atime);
	    // Like serverupdate, but the stored location is kept.
	    db.update(TABLE_UPDATE_LOCATION, values, COLUMN_UPDATE_PKEY +" = "+akey,null);
	    return true;
	}
	
	public Cursor getUpdateDetails(){
	    db = this.getWritableDatabase();
	    // Returns every unstamped location-update row; the caller closes the cursor.
	    String sql = "SELECT * FROM "+ TABLE_UPDATE_LOCATION + " WHERE " +COLUMN_UPLOADED_TIME+" IS  NULL or "+
	    		     COLUMN_UPLOADED_TIME +" = '' ";
	    Cursor cursor = db.rawQuery(sql, null);
		return cursor;
		}

	public Cursor status_check()
	{
		db= this.getWritableDatabase();
		// Selects the latest punch by highest auditor_pkey, giving the current in/out state; the
		// cursor is empty when no punch exists, and the caller closes it.
		String sql = "select in_out,time_check from mob_user_login_auditor order by auditor_pkey desc limit 1 ";
		   
		Cursor c = db.rawQuery(sql, null);
		   return c;
		    
	}
	}
