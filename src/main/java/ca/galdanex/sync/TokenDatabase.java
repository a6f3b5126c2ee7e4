/*
 * SQLite store of cloud tokens with one row per cloud name and token type, reached through a
 * lazily created singleton on database CloudTokenDB at schema version 2. Each accessor opens the
 * database, queries by CLOUDNAME and TOKENTYPE, then closes the cursor and the database before
 * returning. saveToken overwrites unconditionally, while saveTokenWithExpiry keeps whichever token
 * expires later. When no row matches, getToken returns an empty string and getTokenInfo an empty
 * map.
 */
package ca.galdanex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

public class TokenDatabase extends SQLiteOpenHelper {
	static TokenDatabase instance = null;

	public TokenDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public static TokenDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new TokenDatabase(context, "CloudTokenDB", null, 2);
		}

		return instance;
	}

	public String getToken(String cloudName, String tokenType) {
		SQLiteDatabase db = this.getReadableDatabase();
		String result = "";
		Cursor c = db.query("TOKENTABLE", new String[] { "TOKENCONTENT" },
				"CLOUDNAME=? AND TOKENTYPE=?", new String[] { cloudName,
						tokenType }, null, null, null);

		if (c.moveToFirst()) {
			result = c.getString(c.getColumnIndex("TOKENCONTENT"));
		}

		c.close();
		db.close();

		return result;
	}

	public void saveToken(String cloudName, String tokenType, String content) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query("TOKENTABLE", new String[] { "TOKENID" },
				"CLOUDNAME=? AND TOKENTYPE=?",
				new String[] { cloudName, tokenType }, null, null, null);
		ContentValues values = new ContentValues();
		values.put("CLOUDNAME", cloudName);
		values.put("TOKENTYPE", tokenType);
		values.put("TOKENCONTENT", content);

		// A matching row is updated in place, otherwise a row is inserted, which keeps the pair
		// unique as the schema requires.
		if (c.getCount() > 0) {
			db.update("TOKENTABLE", values,
					"CLOUDNAME=? AND TOKENTYPE=?",
					new String[] { cloudName, tokenType });
		} else {
			db.insert("TOKENTABLE", null, values);
		}
		
		c.close();
		db.close();
	}
	
	/**
	 * expireTime must not be null, because it is unboxed in the comparison below.
	 */
	public void saveTokenWithExpiry(String cloudName, String tokenType,
			String content, Long expireTime) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query("TOKENTABLE", new String[] { "TOKENID", "TOKENEXPIRE" },
				"CLOUDNAME=? AND TOKENTYPE=?",
				new String[] { cloudName, tokenType }, null, null, null);
		ContentValues values = new ContentValues();
		values.put("CLOUDNAME", cloudName);
		values.put("TOKENTYPE", tokenType);
		values.put("TOKENCONTENT", content);
		values.put("TOKENEXPIRE", expireTime);

		if (c.moveToFirst()) {
			// A row inserted by saveToken, or one that existed before the column was added, holds
			// -1, so any larger expiry replaces it; with stored 1000, a new 900 is ignored and a
			// new 1500 updates the row.
			Long lastExpireTime = c.getLong(c.getColumnIndex("TOKENEXPIRE"));
			Long tokenId = c.getLong(c.getColumnIndex("TOKENID"));
			
			// Only replace the stored token with one that expires later
			if (lastExpireTime < expireTime) {
				// Equal expiry times keep the stored row.
				db.update("TOKENTABLE", values, "TOKENID=" + tokenId, null);
			}
		} else {
			db.insert("TOKENTABLE", null, values);
		}
		
		c.close();
		db.close();
	}
	
	public HashMap getTokenInfo(String cloudName, String tokenType) {
		HashMap<String, String> record = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.query("TOKENTABLE", new String[] { "TOKENCONTENT", "TOKENEXPIRE" },
				"CLOUDNAME=? AND TOKENTYPE=?", new String[] { cloudName,
						tokenType }, null, null, null);

		if (c.moveToFirst()) {
			record.put("TOKENCONTENT", c.getString(c.getColumnIndex("TOKENCONTENT")));
			// TOKENEXPIRE is read as a string, so the map holds its decimal text, for example "-1"
			// for a token saved without an expiry.
			record.put("TOKENEXPIRE", c.getString(c.getColumnIndex("TOKENEXPIRE")));
		}

		c.close();
		db.close();

		return record;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because of the UNIQUE pair, a second insert for the same cloud and type fails, which is
		// why both save methods query before writing.
		db.execSQL("CREATE TABLE IF NOT EXISTS TOKENTABLE( "
				+ "TOKENID INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CLOUDNAME TEXT NOT NULL, "
				+ "TOKENTYPE TEXT NOT NULL, "
				+ "TOKENCONTENT TEXT NOT NULL, "
				+ "TOKENEXPIRE INTEGER DEFAULT -1, "
				+ " UNIQUE (CLOUDNAME, TOKENTYPE) " + " )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 tables lack TOKENEXPIRE, so upgrading from 1 adds it with the same -1 default
		// that onCreate declares; other old versions fall through with no change.
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE TOKENTABLE ADD COLUMN TOKENEXPIRE INTEGER DEFAULT -1");
			break;
		default:
		}
	}
}
