/*
 * Stores jobs and their photos in a local SQLite database with two tables: VCRTABLE holds jobs and
 * VCRPHOTOTABLE holds photos, linked to their job by VCRJOBID. One shared helper is kept through
 * getInstance, and each query or write method opens the database, does its work and closes it
 * again. Reads return rows as maps from column name to string value, or an empty map or list when
 * no row matches. A job's status may only rise, except for a reset to -1. onCreate builds the
 * version 2 schema, and onUpgrade adds the later columns to a version 1 database.
 */
package ca.galdanex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class VcrDatabase extends SQLiteOpenHelper {

	/**
	 * Shared helper, filled lazily by getInstance and also overwritten by every constructor call.
	 */
	static VcrDatabase instance = null;

	public VcrDatabase(Context context) {
		// Passes the database name and schema version 2; a stored version lower than 2 makes
		// SQLiteOpenHelper call onUpgrade with the old number.
		super(context, "VCRDATABASE", null, 2);
		instance = this;
	}

	public static VcrDatabase getInstance(Context context) {
		if (instance == null) {
			// Uses the application context, so the shared helper is not tied to whichever activity
			// called first.
			instance = new VcrDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns every photo row of one job, ordered by VCRPHOTOID, as a list of column-to-string
	 * maps; a job with no photos gives an empty list.
	 */
	public ArrayList getPhotos(Long vcrJobId) {
		ArrayList returnData = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("VCRPHOTOTABLE", null,
				"VCRJOBID=" + vcrJobId, null, null, null, "VCRPHOTOID");
		if (cursor.moveToFirst()) {
			while (cursor.isAfterLast() == false) {
				HashMap<String, String> results = new HashMap<String, String>();
				results.put("VCRPHOTOID", cursor.getString(cursor.getColumnIndex("VCRPHOTOID")));
				results.put("VCRPHOTOPOSE", cursor.getString(cursor.getColumnIndex("VCRPHOTOPOSE")));
				results.put("VCRPHOTOPATH", cursor.getString(cursor.getColumnIndex("VCRPHOTOPATH")));
				results.put("VCRPHOTOSTATUS", cursor.getString(cursor.getColumnIndex("VCRPHOTOSTATUS")));
				results.put("VCRVIDEOPIECES", cursor.getString(cursor.getColumnIndex("VCRVIDEOPIECES")));
				results.put("VCRVIDEOUPLOADEDPIECES", cursor.getString(cursor.getColumnIndex("VCRVIDEOUPLOADEDPIECES")));
				returnData.add(results);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return returnData;
	}
	
	/**
	 * Returns the job with the lowest VCRJOBID (limit 1), or an empty map when the table has no
	 * rows.
	 */
	public HashMap getJob() {
		HashMap<String, String> results = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("VCRTABLE", null, null, null, null, null,
				"VCRJOBID", "1");
		if (cursor.moveToFirst()) {
			results.put("VCRJOBID", cursor.getString(cursor.getColumnIndex("VCRJOBID")));
			results.put("VCRQUEUEORDER", cursor.getString(cursor.getColumnIndex("VCRQUEUEORDER")));
			results.put("VCROFFICEHOUR", cursor.getString(cursor.getColumnIndex("VCROFFICEHOUR")));
			results.put("VCRPRIVATEKEY", cursor.getString(cursor.getColumnIndex("VCRPRIVATEKEY")));
			results.put("VCRPUBLICKEY", cursor.getString(cursor.getColumnIndex("VCRPUBLICKEY")));
			results.put("VCRSTATUS", cursor.getString(cursor.getColumnIndex("VCRSTATUS")));
			results.put("VCRPASSWORDHASH", cursor.getString(cursor.getColumnIndex("VCRPASSWORDHASH")));
		}
		cursor.close();
		db.close();
		return results;
	}
	
	/**
	 * Works like getJob but only among jobs whose VCRSTATUS equals status; for example, status 2
	 * yields the lowest-id job at status 2, or an empty map if there is none.
	 */
	public HashMap getJobByStatus(int status) {
		HashMap<String, String> results = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("VCRTABLE", null, "VCRSTATUS=" + status, null, null, null,
				"VCRJOBID", "1");
		if (cursor.moveToFirst()) {
			results.put("VCRJOBID", cursor.getString(cursor.getColumnIndex("VCRJOBID")));
			results.put("VCRQUEUEORDER", cursor.getString(cursor.getColumnIndex("VCRQUEUEORDER")));
			results.put("VCROFFICEHOUR", cursor.getString(cursor.getColumnIndex("VCROFFICEHOUR")));
			results.put("VCRPRIVATEKEY", cursor.getString(cursor.getColumnIndex("VCRPRIVATEKEY")));
			results.put("VCRPUBLICKEY", cursor.getString(cursor.getColumnIndex("VCRPUBLICKEY")));
			results.put("VCRSTATUS", cursor.getString(cursor.getColumnIndex("VCRSTATUS")));
			results.put("VCRPASSWORDHASH", cursor.getString(cursor.getColumnIndex("VCRPASSWORDHASH")));
		}
		cursor.close();
		db.close();
		return results;
	}
	
	/**
	 * Returns the lowest-id photo of the job that has the given status and a non-empty path; rows
	 * with a NULL path are excluded as well, because NULL != '' is not true in SQL.
	 */
	public HashMap getPendingPhoto(Long vcrJobId, Integer status) {
		HashMap<String, String> results = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("VCRPHOTOTABLE", null,
				"VCRJOBID=" + vcrJobId + " AND VCRPHOTOSTATUS="+status+" AND VCRPHOTOPATH!=?", new String[]{""}, null, null,
				"VCRPHOTOID", "1");
		if (cursor.moveToFirst()) {
			results.put("VCRPHOTOID", cursor.getString(cursor.getColumnIndex("VCRPHOTOID")));
			results.put("VCRPHOTOPOSE", cursor.getString(cursor.getColumnIndex("VCRPHOTOPOSE")));
			results.put("VCRPHOTOPATH", cursor.getString(cursor.getColumnIndex("VCRPHOTOPATH")));
			results.put("VCRPHOTOSTATUS", cursor.getString(cursor.getColumnIndex("VCRPHOTOSTATUS")));
			results.put("VCRVIDEOPIECES", cursor.getString(cursor.getColumnIndex("VCRVIDEOPIECES")));
			results.put("VCRVIDEOUPLOADEDPIECES", cursor.getString(cursor.getColumnIndex("VCRVIDEOUPLOADEDPIECES")));
		}
		cursor.close();
		db.close();
		return results;
	}
	
	/**
	 * Inserts a photo with an explicit VCRPHOTOID. The path stays NULL and the status and piece
	 * counts take their 0 defaults, so getPendingPhoto skips the row until setPhotoPath runs. A
	 * duplicate id makes insert return -1, and that result is not checked.
	 */
	public void addPhoto(Long vcrJobId, int photoId, int photoPose) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("VCRJOBID", vcrJobId);
		values.put("VCRPHOTOID", photoId);
		values.put("VCRPHOTOPOSE", photoPose);
		db.insert("VCRPHOTOTABLE", null, values);
		db.close();
	}
	
	/**
	 * Changes only the path of the photo with this id; an unknown id updates no rows.
	 */
	public void setPhotoPath(Long photoId, String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("VCRPHOTOPATH", path);
		db.update("VCRPHOTOTABLE", values, "VCRPHOTOID=" + photoId, null);
		db.close();
	}
	
	/**
	 * Works like setPhotoPath but also stores VCRVIDEOPIECES in the same update.
	 */
	public void setPhotoPathAndPieces(Long photoId, String path, Integer pieces) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("VCRPHOTOPATH", path);
		values.put("VCRVIDEOPIECES", pieces);
		db.update("VCRPHOTOTABLE", values, "VCRPHOTOID=" + photoId, null);
		db.close();
	}
	
	/**
	 * Removes all rows of the named table and keeps its schema.
	 */
	public void deleteTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table, null, null);
		db.close();
	}

	/**
	 * Every map entry becomes a column, so the keys must be VCRTABLE column names and the values
	 * Strings. A new job also needs VCRQUEUEORDER, which the table declares NOT NULL.
	 */
	public void saveJob(HashMap job) {
		SQLiteDatabase db = this.getWritableDatabase();

		// update the job if it already exists, otherwise insert it
		String[] jobIdArgs = new String[] { String.valueOf((String) job.get("VCRJOBID")) };
		// This lookup only decides between update and insert; its row data is not read.
		Cursor cursor = db.query("VCRTABLE", new String[] { "VCRJOBID" },
				"VCRJOBID=?", jobIdArgs, null, null,
				null);
		ContentValues values = new ContentValues();
		for (Object key : job.keySet()) {
			// Casts each value to String, so a non-String value throws ClassCastException before
			// anything is written.
			values.put((String) key,(String) job.get(key));
		}
		if (cursor.moveToFirst()) {
			db.update("VCRTABLE", values, "VCRJOBID=?", jobIdArgs);
		}
		else {
			db.insert("VCRTABLE", null, values);
		}
		cursor.close();
		db.close();
	}

	/**
	 * Returns true only when the job exists and its status changed. For example, stored 1 and new
	 * 3 updates; stored 3 and new 2 is refused; new -1 is accepted over any stored value.
	 */
	public boolean updateJobStatus(Long jobId, int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		boolean success = false;

		// the status only moves forward, except for a reset to -1
		Cursor cursor = db.query("VCRTABLE", new String[] { "VCRSTATUS" },
				"VCRJOBID=" + jobId, null, null, null,
				null);
		if (cursor.moveToFirst()) {
			// An equal status is refused too, so setting the same status twice returns false the
			// second time.
			if (cursor.getInt(cursor.getColumnIndex("VCRSTATUS")) < status || status == -1) {
				ContentValues values = new ContentValues();
				values.put("VCRSTATUS", status);
				db.update("VCRTABLE", values, "VCRJOBID=" + jobId, null);
				success = true;
			}
		}
		cursor.close();
		db.close();
		return success;
	}

	/**
	 * Photos are deleted first, so no photo row points at a job that is already gone between the
	 * two deletes.
	 */
	public void clearAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("VCRPHOTOTABLE", null, null);
		db.delete("VCRTABLE", null, null);
		db.close();
	}

	/**
	 * New jobs start at VCRSTATUS -3, and new photos start at status 0 with zero pieces and zero
	 * uploaded pieces.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// create vcr table
		db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS VCRTABLE ( "
				+"VCRJOBID INTEGER PRIMARY KEY, "
				+"VCRQUEUEORDER INTEGER NOT NULL, "
				+"VCROFFICEHOUR TEXT, "
				+"VCRPRIVATEKEY TEXT, "
				+"VCRPUBLICKEY TEXT, "
				+"VCRSTATUS INTEGER DEFAULT -3, "
				+"VCRPASSWORDHASH TEXT DEFAULT '' "
				+") ").toString());
		
		// create vcr photo table
		db.execSQL(new StringBuilder().append("CREATE TABLE IF NOT EXISTS VCRPHOTOTABLE ( "
				+"VCRPHOTOID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+"VCRPHOTOPOSE INTEGER NOT NULL, "
				+"VCRJOBID INTEGER NOT NULL, "
				+"VCRPHOTOPATH TEXT, "
				+"VCRPHOTOSTATUS INTEGER DEFAULT 0, "
				+"VCRVIDEOPIECES INTEGER DEFAULT 0, "
				+"VCRVIDEOUPLOADEDPIECES INTEGER DEFAULT 0, "
				+"FOREIGN KEY(VCRJOBID) REFERENCES VCRTABLE(VCRJOBID) "
				+") ").toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a version 1 database is changed: it gains the three columns that onCreate creates
		// directly in version 2.
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE VCRTABLE ADD COLUMN VCRPASSWORDHASH TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE VCRPHOTOTABLE ADD COLUMN VCRVIDEOPIECES INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE VCRPHOTOTABLE ADD COLUMN VCRVIDEOUPLOADEDPIECES INTEGER DEFAULT 0");
		}
	}

}
