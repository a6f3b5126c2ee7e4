/*
 * Keeps account and device state in an SQLite database reached through one shared helper instance.
 * The Users table holds per-account rows, mostly addressed by the EmailID column, which is either
 * passed in or taken from AppState's current email. deviceTable holds a device-wide row that the
 * setters insert on first write and update afterwards. Each accessor opens the database, runs its
 * statements, then closes cursor and database; getters return the column value or a fixed fallback
 * when no row matches. Some readers return only the first row of Users, and a few writers change
 * every row, while onCreate builds the current schema and onUpgrade brings versions 34 to 36 up to
 * it.
 */
package ca.galdanex.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import ca.galdanex.sync.CloudProvider;

/**
 * This class represents database containing all user credentials and passwords.
 */
// All calls to get database are atomic, they get database in the beginning of the call, and then close it. This is to
// make sure this database is thread safe. If more than one thread requires the same database, the code may behave
// weirdly because db might have been closed by one thread while being queried by the other.
public class AccountStore extends SQLiteOpenHelper 
{
	/**
	 * Shared instance returned by getInstance; the constructor also assigns it, so whichever
	 * AccountStore was constructed last is the one later getInstance calls return.
	 */
	private static AccountStore instance = null;
	/**
	 * Values stored in the LoginStatus column; updateLoginInfo writes LOGIN_STATUS_ACTIVE and
	 * getLoggedInUsers selects rows equal to it, so changing the number changes which stored rows
	 * count as logged in.
	 */
	final static Integer LOGIN_STATUS_ACTIVE = 1;
	final static Integer LOGIN_STATUS_PENDING = 2;
	final static Integer LOGIN_STATUS_NONE = 0;
	/**
	 * Values stored in the VCodeStatus column; VCODE_STATUS_DEFAULT is also the column default in
	 * onCreate and the fallback of getVCodeStatus, so a missing row and an untouched row both read
	 * as 0.
	 */
	public static final Integer VCODE_STATUS_DEFAULT = 0;
	public static final Integer VCODE_STATUS_SENT = 1;
	public static final Integer VCODE_STATUS_VERIFIED = 2;
	public static final Integer VCODE_STATUS_FAILED = 3;
	/**
	 * Values returned by getUserType: a full user has a verification code on the server, a beta
	 * user still has to post one.
	 */
	public static final Integer fullUserType = 1;
	public static final Integer betaUserType = 0;
	/**
	 * One day is 86,400,000 ms, so this is 2,592,000,000 ms; the L suffix keeps the product in
	 * long arithmetic, since the result exceeds the int maximum of 2,147,483,647.
	 */
	public static final Long THIRTY_DAYS_MILLIS = 86400000L*30;
	/**
	 * Eight delays in milliseconds in rising order; entry 0 is zero so the first step waits
	 * nothing, and the trailing comment names the other seven in order.
	 */
	public static final Long[] BACKOFF_INTERVALS_MILLIS = {0L, 300000L, 600000L, 1200000L, 1800000L, 3600000L, 14400000L, 28800000L}; 
	// 5 minutes, 10 minutes , 20 minutes,  30 mins,  1 hour,   4 hours,    8 hours
	
	public AccountStore(Context context) 
	{
        // Opens the file UserDatabase at schema version 37: SQLiteOpenHelper runs onCreate for a
        // new file and onUpgrade when the stored version is lower, so raising this number needs a
        // matching change to the newVersion check and the cases in onUpgrade.
        super(context, "UserDatabase", null, 37);
        instance = this;
	}
	
    public static AccountStore getInstance(Context context) 
    {
        // Passes the application context, so the long-lived shared instance keeps no reference to
        // the calling Activity or Service.
        if (instance == null) 
           instance = new AccountStore(context.getApplicationContext());
        return instance;
    }
    
    /**
     * Reads FaceOrientation from the row whose EmailID is AppState's current email and returns 0
     * when there is no such row; setFaceOrientation writes this column on every row, not just the
     * current one.
     */
    public synchronized int getFaceOrientation() {
    	int faceOrientation = 0;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "FaceOrientation"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {AppState.getInstance().getEmailId() };
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	// moveToFirst is false on an empty result, which leaves the 0 fallback in place; the
    	// getters below use the same pattern with their own fallbacks.
    	boolean found = c.moveToFirst();
    	if (found) {
    		faceOrientation = c.getInt(c.getColumnIndex("FaceOrientation"));
    	}
    	c.close();
    	db.close();
    	return faceOrientation;
    }
    
	/**
	 * Inserts one row into the named table and returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails, for instance when UserName repeats an existing value under the
	 * UNIQUE constraint of Users. The parameter names cross over: passwordMD5 goes to
	 * loginhashed1pwd and password0MD5 goes to NormalHashedpwd0.
	 */
	public synchronized long insertUser(String TableName, String username, String passwordMD5, 
			String loginmail, String cookie, String VeriCodeExistOnServer , int LoginStatus,
			int RememberStatus, String EmailID, String password0MD5, String VeriCodePublicKey, 
			String DeviceTimeStamp , String deviceregistrationcount){
		
		SQLiteDatabase db = getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("UserName", username);
		cv.put("NormalHashedpwd0", password0MD5);
		cv.put("loginhashed1pwd", passwordMD5);
		cv.put("EmailID", EmailID);
		cv.put("loginemail", loginmail);
		cv.put("LoginStatus", LoginStatus);
		cv.put("VeriCodeExistOnServer", VeriCodeExistOnServer);
		cv.put("RememberStatus", RememberStatus);
		cv.put("Cookie", cookie);
		cv.put("verficationcodepublickey", VeriCodePublicKey);
		cv.put("DeviceTimeStamp", DeviceTimeStamp);
		cv.put("deviceregistrationcount", deviceregistrationcount);
		long inserted = db.insert(TableName, null, cv);
		
		db.close();
		return inserted;
	}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
    	
    	// deviceTable has no key and is treated as one device-wide row: setClientUniqueID and
    	// setDeviceAcceptedTerms insert when it is empty and otherwise update every row.
    	db.execSQL("CREATE TABLE IF NOT EXISTS deviceTable"
							  + "(ClientUniqueID TEXT DEFAULT '0' , "
							  + "DeviceAcceptedTerms BIT DEFAULT '0' )");

		// Column defaults here apply to any inserted row that does not set the column, so
		// insertUser leaves for example VCRequireFrequency at 5 and SelfieTimeStamp at -1;
		// onUpgrade adds the newer columns with the same defaults so created and upgraded
		// databases agree, and a new column must be added in both places.
		db.execSQL("CREATE TABLE IF NOT EXISTS Users " 
    					  + "( " +
    					  	"_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
    					  	"UserName TEXT UNIQUE , " +
    					  	"NormalHashedpwd0 TEXT , " +
    					  	"PinPrivate TEXT , " +
    					  	"PinQuarantined TEXT , " +
    					  	"VeriCodeExistOnServer TEXT , " +
    					  	"EmailID TEXT , " +
    					  	"loginemail TEXT , " +
    					  	"loginhashed1pwd TEXT , " +
    					  	"LoginStatus Integer , " +
    					  	"BimijishuInDb Integer , " +
    					  	"RememberStatus Integer , " + 
    					  	"Cookie TEXT , " +
    					  	"ClientUniqueID TEXT DEFAULT '0', " +
    					  	"verficationcodepublickey TEXT, " +
    					  	"profilephotopath TEXT DEFAULT '', " +
    					  	"profilephotostatus INTEGER DEFAULT 0," +
    					  	"currentserverdate TEXT , " +
    					  	"registrationdate TEXT , " +
    					  	"numfreemonth TEXT , " +
    					  	"numearnedmonth TEXT , " +
    					  	"paiddollars TEXT , " +
    					  	"vcruseddollars TEXT , " +
    					  	"DeviceTimeStamp TEXT , " + 
    					  	"deviceregistrationcount TEXT, " +
    					  	"loginpwd_VF0 TEXT DEFAULT 'loginpwd_VF0_default'," +
    					  	"loginpwd_pwd0hash TEXT ," +
    					  	"LastTimeReadContactTimeStamp Integer DEFAULT 0, " +
    					  	"VCodeStatus Integer DEFAULT " + VCODE_STATUS_DEFAULT + ", "+
    					  	"FaceOrientation Integer DEFAULT 0, "+
    					  	"VCRequireFrequency Integer DEFAULT 5, " +
    					  	"ThirdPartyCloudName TEXT DEFAULT '" + CloudProvider.NOTSET.getLabel() + "', " +
    					  	"SelfieTimeStamp INTEGER DEFAULT -1, " +
    					  	"ContactListInvited INTEGER DEFAULT 0, " + // contact list has been sent out
    					  	"ProfileDisplayName TEXT DEFAULT ''  " + // Display name in profile
							") "
    			);
    	
	}
    
    /**
     * whereClause is null, so the new orientation is written to every row of Users;
     * getFaceOrientation then reads it back through the current user's row.
     */
    public synchronized void setFaceOrientation(int faceOrientation) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"FaceOrientation"};
		int[] values = new int[]{faceOrientation};
		// columnNames and values are parallel arrays walked by index, so an added column needs its
		// value at the same position; the single-column setters below repeat this pattern.
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = null;
		String whereArgs[] = null;
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    
    /**
     * The username argument is matched against the EmailID column, not UserName; if no row
     * matches, update changes nothing and getVCRequireFrequency keeps returning 5.
     */
    public synchronized void setVCRequireFrequency(int vCRequireFrequency, String username) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"VCRequireFrequency"};
		int[] values = new int[]{vCRequireFrequency};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {username};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Keyed by AppState's current email; getLastTimeReadContactTimeStamp reads it back through the
     * same key and returns 0 when that row is absent.
     */
    public synchronized void setLastTimeReadContactTimeStamp(long lastTimeReadContactTimeStamp) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"LastTimeReadContactTimeStamp"};
		long[] values = new long[]{lastTimeReadContactTimeStamp};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {AppState.getInstance().getEmailId()};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    public synchronized void setContactListInvited(String currentUser, Integer ContactListInvited) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"ContactListInvited"};
		Integer[] values = new Integer[]{ContactListInvited};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {currentUser};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Stores milliseconds in SelfieTimeStamp for the row whose EmailID equals currentUser; until
     * then an existing row holds the column default -1, which getSelfieTimeStamp returns.
     */
    public synchronized void setSelfieTimeStamp(String currentUser, Long valueMillis) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"SelfieTimeStamp"};
		Long[] values = new Long[]{valueMillis};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {currentUser};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Overwrites ProfileDisplayName for the EmailID row; getProfileDisplayName falls back to an
     * empty string when no row matches, the same text as the column default.
     */
    public synchronized void setProfileDisplayName(String currentUser, String displayName) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"ProfileDisplayName"};
		String[] values = new String[]{displayName};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {currentUser};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    
    public synchronized long getLastTimeReadContactTimeStamp() {
    	long lastTimeReadContactTimeStamp = 0;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "LastTimeReadContactTimeStamp"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {AppState.getInstance().getEmailId()};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		lastTimeReadContactTimeStamp = c.getLong(c.getColumnIndex("LastTimeReadContactTimeStamp"));
    	}
    	c.close();
    	db.close();
    	return lastTimeReadContactTimeStamp;
    }
    
    /**
     * Starts from 5, the same value as the column default, so an unknown EmailID and a row that
     * never had the frequency set both return 5.
     */
    public synchronized int getVCRequireFrequency(String username) {
    	int VCRequireFrequency = 5;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "VCRequireFrequency"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {username};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		VCRequireFrequency = c.getInt(c.getColumnIndex("VCRequireFrequency"));
    	}
    	c.close();
    	db.close();
    	return VCRequireFrequency;
    }
    
    // ProfileDisplayName defaults to ""
    public synchronized String getProfileDisplayName(String username) {
    	String profileDisplayName = "";
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "ProfileDisplayName"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {username};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		profileDisplayName = c.getString(c.getColumnIndex("ProfileDisplayName"));
    	}
    	c.close();
    	db.close();
    	return profileDisplayName;
    }
    
    // returns 0 if not found
    public synchronized int getContactListInvited(String currentUser) {
    	int contactListInvited = 0;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "ContactListInvited"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {currentUser};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		contactListInvited = c.getInt(c.getColumnIndex("ContactListInvited"));
    	}
    	c.close();
    	db.close();
    	return contactListInvited;
    }
    
    // EmailID is returned at index 1
    public synchronized String[] getAllUsers() {
    	
    	SQLiteDatabase db = getReadableDatabase();
    	// No ORDER BY is given, so which row comes first is left to SQLite when the table holds
    	// several.
    	Cursor c = db.rawQuery("SELECT * FROM Users", new String[] {} );
    	
    	String[] VarRet = new String[15];
    	boolean found = c.moveToFirst();
    	if (found) {
			VarRet[0] = c.getString(c.getColumnIndex("UserName"));
			VarRet[1] = c.getString(c.getColumnIndex("EmailID"));
			VarRet[2] = c.getString(c.getColumnIndex("Cookie"));
			VarRet[3] = c.getString(c.getColumnIndex("NormalHashedpwd0"));
			VarRet[4] = c.getString(c.getColumnIndex("PinPrivate"));
			VarRet[5] = c.getString(c.getColumnIndex("PinQuarantined"));
			VarRet[6] = c.getString(c.getColumnIndex("VeriCodeExistOnServer"));
			VarRet[7] = c.getString(c.getColumnIndex("loginemail"));
			VarRet[8] = c.getString(c.getColumnIndex("loginhashed1pwd"));
			VarRet[9] = c.getString(c.getColumnIndex("profilephotopath"));
			VarRet[10]= c.getString(c.getColumnIndex("profilephotostatus"));
			VarRet[11]= c.getString(c.getColumnIndex("verficationcodepublickey"));
			VarRet[12] = c.getString(c.getColumnIndex("ClientUniqueID"));
			VarRet[13] = c.getString(c.getColumnIndex("DeviceTimeStamp"));
			VarRet[14] = c.getString(c.getColumnIndex("deviceregistrationcount"));
    	} else {
			VarRet[0] = "";
			VarRet[1] = "";
			VarRet[2] = "";
			VarRet[3] = "";
			VarRet[4] = "";
			VarRet[5] = "";
			VarRet[6] = "";
			VarRet[7] = "";
			VarRet[8] = "";
			VarRet[9] = "";
			VarRet[11] = "";
			VarRet[10] = "";
			VarRet[12] = "";
			VarRet[13] = "";
			VarRet[14] = "";
    	}
    	c.close();
    	db.close();
    	
    	return VarRet;
    }
    
    /**
     * Falls back to the CloudProvider.NOTSET label, the same text onCreate and onUpgrade use as
     * the column default, so a missing row and an untouched row read alike.
     */
    public synchronized String getThirdPartyCloudName(String currentUser) 
    {
    	String thirdPartyCloudName = CloudProvider.NOTSET.getLabel();
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "ThirdPartyCloudName"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {currentUser};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		thirdPartyCloudName = c.getString(c.getColumnIndex("ThirdPartyCloudName"));
    	}
    	c.close();
    	db.close();
    	return thirdPartyCloudName;
    }
    
    /**
     * Reads loginpwd_pwd0hash through the current user's EmailID and returns null when no row
     * matches; setLoginPwdHash finds its row by the loginemail column instead, so a written value
     * is read back only when that row's EmailID is AppState's current email.
     */
    public synchronized String getLoginPwdHash() 
    {
    	String loginpwd_pwd0hash = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "loginpwd_pwd0hash"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {AppState.getInstance().getEmailId()};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		loginpwd_pwd0hash = c.getString(c.getColumnIndex("loginpwd_pwd0hash"));
    	}
    	c.close();
    	db.close();
    	return loginpwd_pwd0hash;
    }
    
    /**
     * Writes loginpwd_VF0 for the current user's row; rows never written keep the literal text
     * default from onCreate, which getLoginPwdVF0 then returns.
     */
    public synchronized void setLoginPwdVF0(String value) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"loginpwd_VF0"};
		String[] values = new String[]{value};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {AppState.getInstance().getEmailId()};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    public synchronized void setLoginPwdHash(String value, String loginEmail) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"loginpwd_pwd0hash"};
		String[] values = new String[]{value};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		// Matches on loginemail, which updateLoginInfo sets to the new email, rather than on
		// EmailID.
		String whereClause = "loginemail=?";
		String whereArgs[] = {loginEmail};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    public synchronized void setThirdPartyCloudName(String currentUser, String cloudName) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"ThirdPartyCloudName"};
        String[] values = new String[]{cloudName};
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {currentUser};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Rewrites both password hash columns and the login status for the EmailID row; String.valueOf
     * turns a null emailID into the text "null", which matches only a row whose EmailID is that
     * literal text.
     */
    public synchronized void updateLoginCredentials(String emailID , String passwordMD5, String password0MD5, Integer loginstatus) 
    {
    	
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
		cv.put("loginhashed1pwd", passwordMD5);
		cv.put("NormalHashedpwd0", password0MD5);
		cv.put("LoginStatus", loginstatus);

		String whereClause = "EmailID=?";
		String whereArgs[] = { String.valueOf(emailID) };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    public synchronized void updateServerDates(String currentserverdate, String registrationdate, String numfreemonth,
            									String numearnedmonth, String paiddollars, String vcruseddollars) 
    {
    	
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = { "currentserverdate" , "registrationdate" , "numfreemonth" , "numearnedmonth" , "paiddollars",  "vcruseddollars" };
		String[] values  = {currentserverdate, registrationdate, numfreemonth, numearnedmonth, paiddollars, vcruseddollars};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		// _id comes from an AUTOINCREMENT key starting at 1, so _id > 0 matches every row and all
		// accounts get the same server dates; getServerDates reads them back from the first row.
		String whereClause = "_id" + " >" + "0 ";
		String whereArgs[] = {  };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Finds the row by oldEmailID but stores newEmailID in loginemail, leaving EmailID unchanged,
     * so later EmailID lookups still use the old value; setting LOGIN_STATUS_ACTIVE is what makes
     * the row visible to getLoggedInUsers.
     */
    public synchronized void updateLoginInfo(String oldEmailID ,String newEmailID, String hashed1pwd, String cookie, 
    							String verficationcodepublickey, String DeviceTimeStamp, String deviceregistrationcount ) {
    	
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	cv.put("LoginStatus", LOGIN_STATUS_ACTIVE);
    	cv.put("Cookie", cookie);
    	cv.put("loginemail", newEmailID);
    	cv.put("loginhashed1pwd", hashed1pwd);
    	
    	// A null public key, timestamp or count is left out of the ContentValues, so the stored
    	// value is kept instead of being overwritten with NULL; Cookie and loginhashed1pwd are
    	// written even when null.
    	if (verficationcodepublickey != null) { 			
	    	cv.put("verficationcodepublickey", verficationcodepublickey);
    	}
    	
    	if (DeviceTimeStamp != null) {
	    	cv.put("DeviceTimeStamp", DeviceTimeStamp);
    	}
    	
    	if (deviceregistrationcount != null) {
	    	cv.put("deviceregistrationcount", deviceregistrationcount);
    	}
    	
		String whereClause = "EmailID=?";
		String whereArgs[] = { String.valueOf(oldEmailID) };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Creates a per-user table named by the username followed by DefaultSettings, passed through
     * quoteIdentifier; IF NOT EXISTS makes repeated calls for the same user harmless, and the
     * UNIQUE Month column rejects a second row for the same month.
     */
    public synchronized void createDefaultSettingsTable(String username) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(username + "DefaultSettings") + " "
	  		    			  + "(_id INTEGER PRIMARY KEY AUTOINCREMENT , Year TEXT , " +
	  		    			  "DefaultMonth TEXT , " +
	  		    			  "Month TEXT UNIQUE," +
	  		    			  " DefaultDay TEXT" +
							   ")"
   		);
    	db.close();
    }
    
    /**
     * Wraps the name in double quotes and doubles any embedded double quote, so the name
     * a"bDefaultSettings becomes "a""bDefaultSettings" and cannot end the identifier early.
     */
    private static String quoteIdentifier(String name) 
    {
    	return "\"" + name.replace("\"", "\"\"") + "\"";
    }
    
    /**
     * Returns the six server fields from the first row of Users in the order updateServerDates
     * writes them; when the table is empty every slot stays null, unlike getAllUsers which fills
     * empty strings.
     */
    public synchronized String[] getServerDates() 
    {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.rawQuery("SELECT * FROM Users", new String[] {} );
    	
    	String[] VarRet = new String[6];
    	boolean found = c.moveToFirst();
    	if (found) {
    		VarRet[0] = c.getString(c.getColumnIndex("currentserverdate"));
    		VarRet[1] = c.getString(c.getColumnIndex("registrationdate"));
    		VarRet[2] = c.getString(c.getColumnIndex("numfreemonth"));
    		VarRet[3] = c.getString(c.getColumnIndex("numearnedmonth"));
    		VarRet[4] = c.getString(c.getColumnIndex("paiddollars"));
    		VarRet[5] = c.getString(c.getColumnIndex("vcruseddollars"));
    	}
    	c.close();
    	db.close();
    	return VarRet;
    }
    
    /**
     * Same 15-slot layout and empty-string fallback as getAllUsers, but only rows whose
     * LoginStatus equals LOGIN_STATUS_ACTIVE (1) qualify, and the first of those is returned.
     */
    public synchronized String[] getLoggedInUsers() 
    {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.rawQuery("SELECT * FROM Users" + " WHERE " + "LoginStatus" + " = " + LOGIN_STATUS_ACTIVE, new String[] {} );
    	
	String[] VarRet = new String[15];
	boolean found = c.moveToFirst();
	if (found) {
		VarRet[0] = c.getString(c.getColumnIndex("UserName"));
		VarRet[1] = c.getString(c.getColumnIndex("EmailID"));
		VarRet[2] = c.getString(c.getColumnIndex("Cookie"));
		VarRet[3] = c.getString(c.getColumnIndex("NormalHashedpwd0"));
		VarRet[4] = c.getString(c.getColumnIndex("PinPrivate"));
		VarRet[5] = c.getString(c.getColumnIndex("PinQuarantined"));
		VarRet[6] = c.getString(c.getColumnIndex("VeriCodeExistOnServer"));
		VarRet[7] = c.getString(c.getColumnIndex("loginemail"));
		VarRet[8] = c.getString(c.getColumnIndex("loginhashed1pwd"));
		VarRet[9] = c.getString(c.getColumnIndex("profilephotopath"));
		VarRet[10]= c.getString(c.getColumnIndex("profilephotostatus"));
		VarRet[11]= c.getString(c.getColumnIndex("verficationcodepublickey"));
		VarRet[12] = c.getString(c.getColumnIndex("ClientUniqueID"));
		VarRet[13] = c.getString(c.getColumnIndex("DeviceTimeStamp"));
		VarRet[14] = c.getString(c.getColumnIndex("deviceregistrationcount"));
	} else {
		VarRet[0] = "";
		VarRet[1] = "";
		VarRet[2] = "";
		VarRet[3] = "";
		VarRet[4] = "";
		VarRet[5] = "";
		VarRet[6] = "";
		VarRet[7] = "";
		VarRet[8] = "";
		VarRet[9] = "";
		VarRet[11] = "";
		VarRet[10] = "";
		VarRet[12] = "";
		VarRet[13] = "";
		VarRet[14] = "";
	}
	c.close();
	db.close();

    	return VarRet;
    }
    
    /**
     * Returns the ClientUniqueID of the first deviceTable row, or null when the table is empty; a
     * row first created by setDeviceAcceptedTerms carries the column default '0' instead.
     */
    public synchronized String getClientUniqueID() 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor c = db.query("deviceTable", null, null, null, null, null, null );
    	String VarRet = null;
    	boolean found = c.moveToFirst();
    	if (found) {
    		VarRet = c.getString(c.getColumnIndex("ClientUniqueID"));
    	}
    	c.close();
    	db.close();
    	return VarRet;
    }
    

    /**
     * The cursor only tests whether a device row exists: with one, update with a null where clause
     * rewrites every row; without, a single row is inserted and its DeviceAcceptedTerms takes the
     * default 0.
     */
    public synchronized void setClientUniqueID(String ID) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	Cursor c = db.query("deviceTable", null, null, null, null, null, null );
    	
    	
    	ContentValues cv = new ContentValues();
    	String tablename = "deviceTable";

		cv.put("ClientUniqueID", ID);
		boolean found = c.moveToFirst();
		if (found) {
			db.update(tablename, cv,  null,  null);	
		} else {
			db.insert(tablename, null , cv);
		}
	
	c.close();
	db.close();
    }
    
    /**
     * Any nonzero stored value reads as true; an empty deviceTable reads as false, matching the
     * column default.
     */
    public synchronized boolean getDeviceAcceptedTerms() 
    {
        boolean accepted = false;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "deviceTable";
    	String columns[] = { "DeviceAcceptedTerms" } ;
    	String selection = null;
    	String selectionArgs[] = null;
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		accepted = c.getInt(c.getColumnIndex("DeviceAcceptedTerms")) == 0 ? false : true;
    	}
    	
    	c.close();
    	db.close();
    	return accepted;    
    }
    
    /**
     * Same insert-or-update pattern as setClientUniqueID, storing true as 1 and false as 0;
     * selection and selectionArgs are both null, so the update reaches every deviceTable row.
     */
    public synchronized void setDeviceAcceptedTerms(boolean value) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	ContentValues cv = new ContentValues();
		String tablename = "deviceTable";
    	String[] columns = null;
    	String selection = null; String[] selectionArgs = null;
        String groupBy = null;  String orderby = null; String having = null;
        Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderby);
        
        cv.put("DeviceAcceptedTerms",value ? 1 : 0  );
	    boolean found = c.moveToFirst();
	    if (found) {
		    db.update(tablename, cv, selection, selectionArgs); 
	    } else {
		    db.insert(tablename, null , cv);
	    }
	    c.close();
	    db.close();
    }
    
    /**
     * Overwrites DeviceTimeStamp for the row whose EmailID equals username; updateLoginInfo also
     * writes this column when given a non-null value.
     */
    public synchronized void setDeviceTimeStamp(String timestamp , String username) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = {"DeviceTimeStamp"};
		String[] values = new String[]{timestamp};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);
		String whereClause = "EmailID=?";
		String whereArgs[] = {username};
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Writes path and status together for the EmailID row; getAllUsers and getLoggedInUsers return
     * them at indexes 9 and 10.
     */
    public synchronized void setProfilePhoto(String username, String setPath, int setstatus) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		cv.put("profilephotopath", setPath);
		cv.put("profilephotostatus", setstatus);
		String whereClause = "EmailID=?";
		db.update(tablename, cv, whereClause, new String[] {username} );
    	db.close();
    }
    
    /**
     * Falls back to -1 when no row matches, the same as the SelfieTimeStamp column default.
     */
    public synchronized long getSelfieTimeStamp(String username) {
    	long selfieTimeStamp = -1;
    	String tablename = "Users";
    	SQLiteDatabase db = getReadableDatabase();
    	String[] columnNames = {"SelfieTimeStamp"};
    	Cursor c = db.query(tablename, columnNames, "EmailID=?", new String[] {username} , null, null, null );
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		selfieTimeStamp = c.getLong(c.getColumnIndex("SelfieTimeStamp"));
    	}
    	c.close();
    	db.close();
    	return selfieTimeStamp;
    }
    
    /**
     * PinQuarantined comes back at index 5 from getAllUsers and getLoggedInUsers; String.valueOf
     * turns a null username into the text "null".
     */
    public synchronized void setPinQuarantined(String username, String PinQuaran) 
    {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = { "PinQuarantined" };
    	String[] values  = {PinQuaran};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);

		String whereClause = "EmailID=?";
		String whereArgs[] = { String.valueOf(username) };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * Returns null when the current user's row is absent; an existing row that was never written
     * holds the text default from onCreate.
     */
    public synchronized String getLoginPwdVF0 () {
    	String loginpwd_VF0 = null;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "loginpwd_VF0"} ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {AppState.getInstance().getEmailId()};
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		loginpwd_VF0 = c.getString(c.getColumnIndex("loginpwd_VF0"));
    	}
    	c.close();
    	db.close();
    	return loginpwd_VF0;
    	
    }

    public synchronized int getUserType(String EmailID) {
    	SQLiteDatabase db = getReadableDatabase();
    	Cursor c = db.query("Users", new String[] { "VeriCodeExistOnServer" }, "EmailID=?", new String[] { EmailID }, null, null, null);
    	// Only the exact string "1" gives fullUserType; "0", any other text or a missing row gives
    	// betaUserType. getString(0) works because the query selects a single column.
    	int userType = c.moveToFirst() && "1".equals(c.getString(0)) ? fullUserType : betaUserType;
    	c.close();
    	db.close();
    	return userType;
    }

    /**
     * Writes the string that getUserType compares with "1", so passing "1" makes the account a
     * full user.
     */
    public synchronized void setVeriCodeExistOnServer(String EmailID, String VeriCodeExistOnServer) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = { "VeriCodeExistOnServer" };
    	String[] values = new String[] {VeriCodeExistOnServer};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);

		String whereClause = "EmailID=?";
		String whereArgs[] = { String.valueOf(EmailID) };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    public synchronized void setVCodeStatus(String EmailID, Integer VCodeStatus) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = { "VCodeStatus" };
    	Integer[] values  = {VCodeStatus};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);

		String whereClause = "EmailID=?";
		String whereArgs[] = { EmailID } ;
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }
    
    /**
     * The int fallback is VCODE_STATUS_DEFAULT unboxed, and the result is boxed again on return; a
     * missing EmailID row yields 0.
     */
    public synchronized Integer getVCodeStatus(String EmailID) {
    	int vcodeStatus = VCODE_STATUS_DEFAULT;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	String tablename = "Users";
    	String columns[] = { "VCodeStatus" } ;
    	String selection = "EmailID=?";
    	String selectionArgs[] = {EmailID };
    	String groupBy = null, orderBy = null, having = null;
    	Cursor c = db.query(tablename, columns, selection, selectionArgs, groupBy, having, orderBy);
    	
    	boolean found = c.moveToFirst();
    	if (found) {
    		vcodeStatus = c.getInt(c.getColumnIndex("VCodeStatus"));
    	}
    	c.close();
    	db.close();
    	return vcodeStatus;
    }
    
    /**
     * Replaces only loginhashed1pwd for the EmailID row; updateLoginCredentials and
     * updateLoginInfo also write this column.
     */
    public synchronized void setLoginHashedPwd(String EmailID, String loginHashedPwd) {
    	SQLiteDatabase db = getWritableDatabase();
    	
    	String tablename = "Users";
    	ContentValues cv = new ContentValues();
		
    	String columnNames[] = { "loginhashed1pwd" };
    	String[] values  = {loginHashedPwd};
		
		for(int i = 0 ; i < values.length ; i++)
			cv.put(columnNames[i], values[i]);

		String whereClause = "EmailID=?";
		String whereArgs[] = { String.valueOf(EmailID) };
		db.update(tablename, cv, whereClause, whereArgs);
		db.close();
    }

    /**
     * Runs only when the target version is 37. The cases have no break, so execution falls
     * through: from 34 all five ALTER statements run, from 35 the last four, from 36 the last two,
     * and versions below 34 reach default and get no new columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	
    	if (newVersion == 37) 
    	{
    		
    		switch (oldVersion) {
    		
			case 34:
	    		db.execSQL("ALTER TABLE Users ADD COLUMN VCRequireFrequency INTEGER DEFAULT 5");
			case 35:
	    		db.execSQL("ALTER TABLE Users ADD COLUMN ThirdPartyCloudName TEXT DEFAULT '" + CloudProvider.NOTSET.getLabel() + "'");
	    		db.execSQL("ALTER TABLE Users ADD COLUMN SelfieTimeStamp INTEGER DEFAULT -1");
    		case 36:
	    		db.execSQL("ALTER TABLE Users ADD COLUMN ContactListInvited INTEGER DEFAULT 0");
	    		db.execSQL("ALTER TABLE Users ADD COLUMN ProfileDisplayName TEXT DEFAULT ''");
			// Falling into case 37 ends the chain; columns for a later version would need a case
			// before this one, the same column in onCreate and a raised version number in the
			// constructor.
			case 37:
    			break;
			default:
				break;
    		}
    	}
    	
    }


}
