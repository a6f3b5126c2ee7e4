/*
 * Stores one user's login record in a local SQLite database through a shared helper. onCreate
 * makes a notification status table and a Users table. loadUser returns the first Users row as a
 * map keyed by column name, or an empty map when the table is empty. saveUser looks up the row
 * with the same EmailID, updates it if one is found and inserts a new one if not. Both methods
 * close the database after use.
 */
package ca.galdanex.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class UserDatabaseHelper extends SQLiteOpenHelper {
	static final String databaseName = "CopyUserDatabaseForNotification";
	static final Integer databaseVersion = 1;
	/**
	 * getInstance builds the helper from the application context. The constructor also assigns
	 * instance, so the helper constructed most recently becomes the one that getInstance returns.
	 */
	static UserDatabaseHelper instance = null;

	public static UserDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	public UserDatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase arg0) {

		// The Bit column type is accepted by SQLite's flexible typing and gets numeric affinity.
		arg0.execSQL("CREATE TABLE IF NOT EXISTS "+"NotificationTable"+"(NotificationStatus Bit DEFAULT 0 )");

		arg0.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Users"
				+ " ( _id INTEGER PRIMARY KEY AUTOINCREMENT , NormalHashedpwd0 TEXT DEFAULT '', EmailID TEXT DEFAULT '', loginhashed1pwd TEXT DEFAULT '', ClientUniqueID TEXT DEFAULT ''  ) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		
	}
	
	/**
	 * Only the first row the query returns is read; any further rows are ignored.
	 */
	public HashMap loadUser() {
		HashMap out = new HashMap();

		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query("Users", null, null, null, null,
				null, null);

		if (cursor.moveToFirst()) {
			out.put("EmailID", cursor.getString(cursor.getColumnIndex("EmailID")));
			out.put("NormalHashedpwd0", cursor.getString(cursor.getColumnIndex("NormalHashedpwd0")));
			out.put("loginhashed1pwd", cursor.getString(cursor.getColumnIndex("loginhashed1pwd")));
			out.put("ClientUniqueID", cursor.getString(cursor.getColumnIndex("ClientUniqueID")));
		}

		cursor.close();
		db.close();
		
		return out;
	}
	
	/**
	 * The map must hold String values under the keys EmailID, NormalHashedpwd0, loginhashed1pwd
	 * and ClientUniqueID, because each value is cast to String.
	 */
	public void saveUser(HashMap userData) {
		
		SQLiteDatabase db = this.getWritableDatabase();
	
		String tableName = "Users";
		String whereClause = "EmailID=?";
		Cursor cursor = db.query(tableName, null, whereClause, new String[] {(String)userData.get("EmailID")}, null, null, null);
		
		ContentValues values = new ContentValues();
		
		values.put("EmailID", (String)userData.get("EmailID"));
	
		values.put("NormalHashedpwd0", (String)userData.get("NormalHashedpwd0"));
				
		values.put("loginhashed1pwd", (String)userData.get("loginhashed1pwd"));
			
		values.put("ClientUniqueID", (String)userData.get("ClientUniqueID"));

		// Any matching row means every row with this EmailID is overwritten; otherwise a new row
		// is added.
		if (cursor.getCount() == 0) {
			db.insert(tableName, null, values);
		}
		else {
			db.update(tableName, values, whereClause, new String[] {(String)userData.get("EmailID")});
		}

		cursor.close();
		db.close();
	}
}
