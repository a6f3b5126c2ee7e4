/*
 * Keeps the app's local SQLite cache and the sync queries that run against it. The cache holds
 * users, data centers, vfs with their recipients and keys, contents with reply links and view
 * records, channel messages and notes. Most public methods open the helper's database with
 * getReadableDatabase or getWritableDatabase, work through cursors, and close it before returning.
 * Methods that take a SQLiteDatabase argument use the caller's handle; where they open one
 * themselves on null, they close only that one. Most updates of an existing user's USERTYPE go
 * through mergeUserType, and several writers return HashMaps with USERNAME, USERTYPEBEFORE and
 * USERTYPEAFTER describing the change. syncVfs and syncNotes set QPERMISSION to -1, restore 1 for
 * rows the server still reports, then delete or tag the rest, so those steps must keep that order.
 */
package ca.galdanex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.Time;
import android.util.Log;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.ContactMessageAdapter;
import ca.galdanex.camera.ContactSettingsActivity;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.QSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import org.java_websocket.util.Base64;

public class DatabaseHelper extends SQLiteOpenHelper
{
	//************** Internal constants **************//
	public static final Integer ZERO_A = 0;
	public static final Integer ZERO_B = 0;
	public static final Integer ZERO_C = 0;
	public static final String[] noteStatusNames = {"NOTESTATUS_DROPBOX", "NOTESTATUS_GOOGLEDRIVE", "NOTESTATUS_ONEDRIVE"};
	/**
	 * Nine column names. All but QREPLYID are QCONTENTTABLE columns as created in onCreate;
	 * QREPLYID is the key column of QREPLYTABLE.
	 */
	public static final String[] contentColumnNames =
			{
					"VFNAME", "OWNER", 
					"QCONTENTNAME", "QSETTINGS",
					"QCONTENTAUTOID", "QCONTENTTYPE",
					"QSHARETIME", "QREPLYID",
					"CONTENTOWNER"
			};
	// Database name and version
	private static final String DATABASE_NAME = "QDataBase";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * this one is higher. onUpgrade acts only when the new version is 5, so raising this number
	 * needs a matching branch there.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Written by every constructor call as well as by getInstance, so getInstance returns the most
	 * recently constructed helper even when getInstance did not build it.
	 */
	private static DatabaseHelper s_instance = null;
	public static String unsetValue = "-100"; 
	
	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);	
		// Each direct construction replaces the shared instance that getInstance hands to
		// receivers and services.
		s_instance = this;
	}
	
	//For receivers and services
	public static DatabaseHelper getInstance(Context appContext)
	{
		// The helper is built from the application context, so it does not keep a reference to the
		// receiver, service or activity context that was passed in.
		if(s_instance == null)
			s_instance = new DatabaseHelper(appContext.getApplicationContext());
		return s_instance;
	}
	
	//Quotes a value for SQL text; a null value keeps the literal 'null' comparison
	private static String escape(String value)
	{
		// A null value becomes the quoted text 'null', so a where clause built with it compares
		// against that four-letter string, not against SQL NULL. Other values go through
		// DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles any
		// embedded quote, for example a'b becomes 'a''b'.
		if(value==null)
			return "'null'";
		return DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * Builds an UploadRecord from the current row of a QCONTENTTABLE cursor, then runs two
	 * sub-queries on the same db: the per-recipient view records of this content and the ids of
	 * contents linked through QREPLYTABLE. The cursor must carry every column read here, which is
	 * why callers select *. This method neither moves the outer cursor nor closes db; both stay
	 * owned by the caller.
	 */
	private UploadRecord readContentItem(Cursor cursor, SQLiteDatabase db)
	{
		// The current user's email id decides which view-record row also supplies ownRecord below.
		String username = AppState.getInstance().getEmailId();
		Long contentId = cursor.getLong(cursor.getColumnIndex("QCONTENTID"));
		Long autoId = cursor.getLong(cursor.getColumnIndex("QCONTENTAUTOID"));
		Integer contentType = cursor.getInt(cursor.getColumnIndex("QCONTENTTYPE"));
		String contentName = cursor.getString(cursor.getColumnIndex("QCONTENTNAME"));
		String shareTime = cursor.getString(cursor.getColumnIndex("QSHARETIME"));
		String contentOwner = cursor.getString(cursor.getColumnIndex("CONTENTOWNER"));
		String path = cursor.getString(cursor.getColumnIndex("QPATH"));
		String filePortPath = cursor.getString(cursor.getColumnIndex("QFILEPORTPATH"));
		String asm = cursor.getString(cursor.getColumnIndex("QSOURCEMEMO"));
		Long localId = cursor.getLong(cursor.getColumnIndex("QLOCALID"));
		Integer uploadStatus = cursor.getInt(cursor.getColumnIndex("QSHARESTATUS"));
		
		CountSizePair setting = null;
		// A QSETTINGS value that CountSizePair cannot parse leaves setting null, and that null is
		// handed on to UploadRecord as is.
		try{setting = new CountSizePair(cursor.getString(cursor.getColumnIndex("QSETTINGS")));}catch(Exception e){}
		
		//Read content view records
		String querySettings[] = new String[]
				{
					"RECIPIENT",
					"QVIEWRECORD",
					"QSERVERVIEWRECORD"
				};
		// contentId is concatenated into the where clause; the row set is every recipient's view
		// record for this content.
		Cursor subCursor = db.query("QCONTENTVIEWRECORDTABLE", querySettings, "QCONTENTID=" + contentId, null, null, null, null);
		// Stays a zero record when the current user has no view row or that row's local record
		// fails to parse.
		CountSizeTotal ownRecord = new CountSizeTotal(0, 0L);
		HashMap viewRecord = new HashMap();
		if(subCursor!=null)
		{
			if(subCursor.moveToFirst())
			{
				do
				{
					String recipient = subCursor.getString(subCursor.getColumnIndex("RECIPIENT"));
					String serverValue = subCursor.getString(subCursor.getColumnIndex("QSERVERVIEWRECORD"));
					CountSizeTotal total = null;
					// Both parses share this try. A server record that fails to parse drops the
					// whole recipient from viewRecord, and for the current user it also skips
					// reading the local record, leaving ownRecord at zero.
					try 
					{
						total = new CountSizeTotal(serverValue);
						if(recipient.equals(username))
						{
							String content = subCursor.getString(subCursor.getColumnIndex("QVIEWRECORD"));
							ownRecord = new CountSizeTotal(content); 
						}
					}catch(Exception e){}
					if(total!=null)
						viewRecord.put(recipient, total);
				}while(subCursor.moveToNext());
			}
			subCursor.close();
		}
		
		//Read reply ids
		ArrayList replyids = new ArrayList();
		// Selects QREPLYTABLE rows keyed by this content's own QSOURCEMEMO and QLOCALID, follows
		// each row's QREPLYSOURCE and QREPLYLOCALID to the content they point at, and returns
		// those contents' QCONTENTIDs ordered by share time. asm is bound as an argument; localId
		// is concatenated.
		String sql = "SELECT QCONTENTTABLE.QCONTENTID FROM QCONTENTTABLE JOIN QREPLYTABLE ON QCONTENTTABLE.QSOURCEMEMO=QREPLYTABLE.QREPLYSOURCE AND QCONTENTTABLE.QLOCALID=QREPLYTABLE.QREPLYLOCALID WHERE QREPLYTABLE.QSOURCEMEMO=? AND QREPLYTABLE.QLOCALID="
				+ localId + " ORDER BY QCONTENTTABLE.QSHARETIME";
				
		subCursor = db.rawQuery(sql, new String[]{asm});
		if(subCursor!=null)
		{
			if(subCursor.moveToFirst())
			{
				do
				{
					// Column 0 is the only selected column, so index access is used instead of a
					// name lookup.
					replyids.add(Long.valueOf(subCursor.getLong(0)));
				}while(subCursor.moveToNext());
			}
			subCursor.close();
		}
		return new UploadRecord(contentId, autoId, localId, asm, contentType, contentName, shareTime, contentOwner, path, filePortPath, setting, viewRecord, ownRecord, replyids, uploadStatus);
	}
	
	/**
	 * Joins the owner and the other recipients with ';', owner first, each piece passed through
	 * stripDomain. The owner is removed from a copy so it is not listed twice; ArrayList.remove
	 * drops only the first equal element, and the caller's list is not changed. Example: owner a@x
	 * with recipients [b@y, a@x, c@z] gives stripDomain(a@x);stripDomain(b@y);stripDomain(c@z).
	 * With no other recipients the result is only the owner, with no separator.
	 */
	public static String joinEncodedRecipients(String owner, ArrayList recipients)
	{
		ArrayList rlist = new ArrayList();
		rlist.addAll(recipients);
		rlist.remove(owner); //remove the duplicate owner
		String joinedReps = "";
		joinedReps += ContactMessageAdapter.stripDomain(owner);
		// The separator after the owner is added only when at least one other recipient follows;
		// the last recipient is appended outside the loop so the string does not end with ';'.
		if(rlist.size()>0) joinedReps += ";";
		for(int i=0; i<rlist.size()-1; i++)
		{
			joinedReps += ContactMessageAdapter.stripDomain((String)rlist.get(i)) + ";";
		}
		if(rlist.size()>0) joinedReps += ContactMessageAdapter.stripDomain((String)rlist.get(rlist.size()-1));
		return joinedReps;
	}
	
	/**
	 * Sorts emailIds in place, so the caller's list is reordered. It then appends each id to owner
	 * with '_' separators, adds '_' and isFormal, and hashes the result with SyncUtils.md5.
	 * Sorting makes the name independent of recipient order: owner o with [c, b] and isFormal 0
	 * hashes the text o_b_c_0 either way. changeUserEmail and refreshPendingVfs rename VFNAME with
	 * this, so a change to the format gives different names than rows already stored.
	 */
	public static String buildHashedName(String owner, ArrayList emailIds, Integer isFormal)
	{
		Collections.sort(emailIds);
		for(Object emailId : emailIds)
		{
			owner += "_" + (String)emailId;
		}
		return SyncUtils.md5(owner + "_" + isFormal);
	}
	
	/**
	 * Builds a ';'-separated display string of a conversation for the logged-in user. recipients
	 * and displayNames must be index-aligned and of equal size. Each member is shown by its
	 * display name when non-empty, else by its address, all through stripDomain. The sender comes
	 * first unless the sender is the logged-in user. The logged-in user is never listed among
	 * recipients.
	 */
	public static String joinRecipientDisplayNames(String sender, ArrayList recipients, ArrayList displayNames)
	{
		String loginEmail = AppState.getInstance().getLoginEmail();
		// Position of the sender inside recipients, used to pick the sender's display name; stays
		// -1 when the sender is not a recipient, which falls back to the sender's address.
		int senderIndex = -1;
		for(int i=0; i<recipients.size(); i++)
		{
			if(((String)recipients.get(i)).equals(sender))
			{
				senderIndex = i;
				break;
			}
		}
		String joined;
		// When the logged-in user sent the message, the string starts empty, and no leading
		// separator is added before the recipients either.
		if(!sender.equals(loginEmail))
		{
			if(senderIndex>=0 && !((String)displayNames.get(senderIndex)).isEmpty())
				joined = ContactMessageAdapter.stripDomain((String)displayNames.get(senderIndex));
			else
				joined = ContactMessageAdapter.stripDomain(sender);
		}
		else
		{
			joined = "";
		}
		if(recipients.size()>0)
		{
			if(!sender.equals(loginEmail))
				joined += ";";
			// The loop covers all but the last recipient and skips both the logged-in user and the
			// sender, each kept entry ending in ';'. Example: sender s (not the user) at index 0
			// with display name Sam, recipients [s, me, t], login me: the start is
			// stripDomain(Sam) plus ';', s and me are skipped, and t is appended last without a
			// separator.
			for(int i=0; i<recipients.size()-1; i++)
			{
				String recipient = (String)recipients.get(i);
				if(!recipient.equals(loginEmail) && !recipient.equals(sender))
				{
					if(((String)displayNames.get(i)).isEmpty())
						joined += ContactMessageAdapter.stripDomain(recipient) + ";";
					else
						joined += ContactMessageAdapter.stripDomain((String)displayNames.get(i)) + ";";
				}
			}
			// The last recipient is handled apart so no trailing separator is left: it is appended
			// bare when it is someone else; when it is the logged-in user, a trailing ';' from the
			// loop is trimmed instead.
			int last = recipients.size()-1;
			if(!((String)recipients.get(last)).equals(loginEmail))
			{
				if(((String)displayNames.get(last)).isEmpty())
					return joined + ContactMessageAdapter.stripDomain((String)recipients.get(last));
				return joined + ContactMessageAdapter.stripDomain((String)displayNames.get(last));
			}
			//drop the trailing separator
			if(joined.endsWith(";"))
				return joined.substring(0, joined.length()-1);
			return joined;
		}
		return joined;
	}
	
	/**
	 * Debug text dump of a table: a header built from cols, then one line per row from the last
	 * row to the first, since iteration starts at moveToLast and walks with moveToPrevious. Each
	 * col must exist in the table. A null db yields an empty string.
	 */
	public static String dumpTable(String tableName, String[] cols, SQLiteDatabase db)
	{
		String buffer = "";
		if(db!=null)
		{
			buffer += " -------------- " + tableName + " ----------------- \n";
			buffer += "|";
			for(String col : cols)
				buffer += col + "|";
			buffer += "\n --------------------------------- \n";
			Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
			if(cursor!=null)
			{
				if(cursor.moveToLast())
				{
					do
					{
						buffer += "|";
						for(String col : cols)
						{
							int index = cursor.getColumnIndex(col);
							// Blob cells show the Base64 of their first 8 bytes only; each blob
							// cell must hold at least 8 bytes for the copy to succeed.
							if(cursor.getType(index)==Cursor.FIELD_TYPE_BLOB)
							{
								byte[] value = cursor.getBlob(index);
								byte[] halfValue = new byte[8];
								System.arraycopy(value, 0, halfValue, 0, 8);
								buffer += Base64.encodeBytes(halfValue) + "|";
							}
							else
							{
								String value = cursor.getString(index);
								if(value!=null)
								{
									// Text longer than 20 characters is cut to its first 20, and
									// SQL NULL prints as null!.
									if(value.length()>20) //avoid super string
									{
										value = value.substring(0, 20);
									}
								}
								else
								{
									value = "null!";
								}
								buffer += value + "|";
							}
						}
						buffer += "\n";
					}while(cursor.moveToPrevious());
				}
				cursor.close();
			}
			buffer += " --------------------------------- \n";
		}
		return buffer;
	}
	
	/**
	 * Builds 'k1=? AND k2=? ...' so the selection arguments must follow the same key order.
	 * Example: [VFNAME, OWNER] gives 'VFNAME=?  AND OWNER=? '. The first key is read
	 * unconditionally, so an empty list throws IndexOutOfBoundsException.
	 */
	public static String buildAndClause(ArrayList keys)
	{
		String whereClause = (String)keys.get(0) + "=? ";
		for(int j=1; j<keys.size(); j++)
		{
			whereClause += " AND " + (String)keys.get(j) + "=? ";
		}
		return whereClause;
	}
	
	/**
	 * Array form of buildAndClause; keys[0] is read unconditionally, so an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String buildAndClauseArray(String[] keys)
	{
		String whereClause = keys[0] + "=? ";
		for(int j=1; j<keys.length; j++)
		{
			whereClause += " AND " + keys[j] + "=? ";
		}
		return whereClause;
	}	
	
	/**
	 * Reports whether a vf row carries a stored key. Goes through the shared instance and reads
	 * AESENCKEY under a lock on it. A key of zero or one byte counts as absent, as does the empty
	 * array getAesKey returns when no row matches. Any exception raised on the way also gives
	 * false.
	 */
	public static boolean hasAesKey(Context context, String vfName, String localOwner)
	{
		boolean hasKey = false;
		try
		{
			DatabaseHelper db = DatabaseHelper.getInstance(context);
			// Locking the helper only excludes other code that synchronizes on the same instance;
			// the helper's own methods take no lock.
			synchronized (db)
			{
				byte[] key = db.getAesKey(vfName, localOwner);
				if(key.length<=1)
					hasKey = false;
				else
					hasKey = true;
			}
		}catch(Exception e){}
		return hasKey;
	}
	
	/**
	 * Picks values out of a ContentValues in key order, matching the placeholders from
	 * buildAndClauseArray; a key absent from values gives null in that slot.
	 */
	public static String[] getValuesByKeys(ContentValues values, String[] keys)
	{
		String[] valueStr = new String[keys.length];
		for(int i=0; i<keys.length; i++)
		{
			valueStr[i] = values.getAsString(keys[i]);
		}
		return valueStr;
	}
	
	/**
	 * Same as getValuesByKeys for a HashMap and an ArrayList of keys; every looked-up value must
	 * be a String or the cast throws ClassCastException, and a missing key yields null.
	 */
	public static String[] mapValuesByKeys(HashMap map, ArrayList keys)
	{
		String[] valueStr = new String[keys.size()];
		for(int i=0; i<keys.size(); i++)
		{
			valueStr[i] = (String)map.get(keys.get(i));
		}	
		return valueStr;
	}
	
	/**
	 * Every element must be a String; the cast throws ClassCastException otherwise.
	 */
	public static String[] toStringArray(ArrayList list)
	{
		String[] array = new String[list.size()];
		for(int i=0; i<list.size(); i++)
		{
			array[i] = (String)list.get(i);
		}
		return array;
	}
	
	//******************* Specific methods for this app **********************//
	public int countUsersOfType(int type)
	{
		// COUNT always returns one row, so moveToFirst succeeds and an empty table yields 0. type
		// is concatenated into the SQL as a number.
		SQLiteDatabase db = getReadableDatabase();
		int count = 0;
		Cursor cursor = db.rawQuery("SELECT COUNT(USERINDEX) FROM USERTABLE WHERE USERTYPE=" + type, null);
		if(cursor.moveToFirst())
		{
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Combines a stored user type with an incoming one; the result is what callers write to
	 * USERTYPE. Precedence: 0 on either side gives 0. Otherwise 6 on either side keeps the
	 * incoming type, so stored 6 with incoming 2 gives 2. Otherwise 5 on either side: an incoming
	 * 5 defers to the stored type, while a stored 5 with an incoming 1 to 4 takes the incoming
	 * one. Otherwise types 1 to 4 merge as in the table below. An incoming type outside 0 to 6, or
	 * a pair not covered there, returns the incoming type unchanged.
	 */
	public int mergeUserType(int oriType, int newType)
	{
		if(oriType==0 || newType==0)
		{
			newType=0;
		}
		else if(oriType==6 || newType==6)
		{
			//keep the new type
		}
		else if(oriType==5 || newType==5)
		{
			// Example: stored 2 and incoming 5 gives 2; stored 5 and incoming 3 gives 3.
			if(newType==5)
			{
				newType=oriType;
			}
		}
		else
		{
			// Table for types 1 to 4, stored then incoming: equal types stay; any pair containing
			// 4 gives 4; 1 with 2 gives 4 in either order; 1 with 3 gives 4 in either order; 2
			// with 3 gives 2 in either order. Example: stored 1 and incoming 3 give 4, stored 3
			// and incoming 2 give 2. A stored type outside 1 to 4 reaching this branch leaves the
			// incoming value as it is.
			if(newType==1)
			{
				if(oriType==1)
				{
					newType=1;
				}
				else if(oriType==2)
				{
					newType=4;
				}
				else if(oriType==4)
				{
					newType=4;
				}
				else if(oriType==3)
				{
					newType=4;
				}
			}
			else if(newType==2)
			{
				if(oriType==1)
				{
					newType=4;
				}
				else if(oriType==2)
				{
					newType=2;
				}
				else if(oriType==4)
				{
					newType=4;
				}
				else if(oriType==3)
				{
					newType=2;
				}
			}
			else if(newType==4)
			{
				if(oriType==1)
				{
					newType=4;
				}
				else if(oriType==2)
				{
					newType=4;
				}
				else if(oriType==4)
				{
					newType=4;
				}
				else if(oriType==3)
				{
					newType=4;
				}
			}
			else if(newType==3)
			{
				if(oriType==1)
				{
					newType=4;
				}
				else if(oriType==2)
				{
					newType=2;
				}
				else if(oriType==4)
				{
					newType=4;
				}
				else if(oriType==3)
				{
					newType=3;
				}
			}
		}
		return newType;
	}

	/**
	 * Next QLOCALID for this device's own source, which is AppState.buildKey(): the current
	 * maximum plus one. MAX is an aggregate, so moveToFirst always finds a row. A null db opens
	 * one here and closes it after; a passed db stays open.
	 */
	public long nextLocalId(SQLiteDatabase db)
	{
		long nextId = 0;
		boolean external = false;
		if(db==null)
		{
			db = getReadableDatabase();
			external = true;
		}
		Cursor cursor = db.rawQuery("SELECT MAX(QLOCALID) FROM QCONTENTTABLE WHERE QSOURCEMEMO=?", new String[]{AppState.getInstance().buildKey()});
		if(cursor.moveToFirst())
			nextId = cursor.getLong(0) + 1;
		cursor.close();
		if(external) db.close();
		return nextId;
	}
	
	/**
	 * Reads the first matching row into a new ParseTreeHash shaped by keyList. Only keyList's
	 * non-list keys minus excludedKeys are selected, and they also name the columns. whereKeys and
	 * whereValues pair by position through buildAndClauseArray; orderBy picks which row comes
	 * first and the limit is '1'. Returns null when nothing matches. A column whose value cannot
	 * be set on the hash is skipped, leaving that entry as the hash was built.
	 */
	public ParseTreeHash readFirstRow(String tableName, String[] whereKeys, String[] whereValues, String orderBy, String[] excludedKeys, ParseTreeTemplateKeyList keyList)
	{
		ArrayList nonListKeys = keyList.getNonListKeys();
		for(String excluded : excludedKeys)
		{
			nonListKeys.remove(excluded);
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, toStringArray(nonListKeys), buildAndClauseArray(whereKeys), whereValues, null, null, orderBy, "1");
		ParseTreeHash hash = new ParseTreeHash(keyList);
		if(cursor.moveToFirst())
		{
			for(Object key : nonListKeys)
			{
				String column = (String)key;
				try
				{
					hash.get(column).set(cursor.getString(cursor.getColumnIndex(column)));
				}catch(ParseTreeErrorException e){}
			}
		}
		else
		{
			hash = null;
		}
		cursor.close();
		db.close();
		return hash;
	}
	
	public UploadRecord getContentById(Long contentId)
	{
		SQLiteDatabase db = getReadableDatabase();
		// contentId is concatenated; a null Long becomes the text null and matches no row. Returns
		// null when no row matches.
		Cursor cursor = db.rawQuery("SELECT * FROM QCONTENTTABLE WHERE QCONTENTID=" + contentId, null);
		UploadRecord record = null;
		if(cursor.moveToFirst())
		{
			record = readContentItem(cursor, db);
		}
		cursor.close();
		db.close();
		return record;
	}
	
	/**
	 * Inserts a content row keyed by VFNAME, OWNER, QSOURCEMEMO and QLOCALID unless one exists. An
	 * existing row only has a placeholder auto id upgraded. A new row also gets its QREPLYTABLE
	 * links and, when the current user owns the content, a view-record row per vf recipient.
	 * Returns a CacheEntry with the row id and whether it existed; the id is -1 when the db is
	 * null or the insert fails. setting must not be null on the insert path.
	 */
	public CacheEntry insertContent(Integer autoId, String vfName, String owner, String contentName, String path, String filePortPath, int contentType, String shareTime,
			String contentOwner, int shareStatus, CountSizePair setting, int settingStatus, String asm, Long localId, ArrayList replies)
	{
		SQLiteDatabase db = getWritableDatabase();
		boolean exist = false;
		long id;
		if(db!=null)
		{
			String where = "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner) + " AND QSOURCEMEMO=" + escape(asm) + " AND QLOCALID=" + localId;
			Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTAUTOID", "QCONTENTID"}, where, null, null, null, null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					int oldAutoId = cursor.getInt(cursor.getColumnIndex("QCONTENTAUTOID"));
					id = cursor.getLong(cursor.getColumnIndex("QCONTENTID"));
					ContentValues values = new ContentValues();
					// The stored auto id is replaced only when it is negative and the incoming one
					// positive, and then the share status is written with it. Example: stored -1,
					// the column default, with incoming 57 becomes 57; stored 57 with incoming 60
					// is left alone.
					if(oldAutoId<0 && autoId.intValue()>0)
					{
						values.put("QCONTENTAUTOID", autoId);
						values.put("QSHARESTATUS", Integer.valueOf(shareStatus));
						db.update("QCONTENTTABLE", values, where, null);
					}
					exist = true;
				}
				else
				{
					exist = false;
					id = -1L;
				}
				cursor.close();
			}
			else
			{
				id = -1L;
			}
			// Also reached when the query returned no cursor at all, in which case the row is
			// inserted without a lookup.
			if(!exist)
			{
				ContentValues values = new ContentValues();
				values.put("QCONTENTAUTOID", autoId);
				values.put("VFNAME", vfName);
				values.put("OWNER", owner);
				values.put("QCONTENTNAME", contentName);
				values.put("QPATH", path);
				values.put("QFILEPORTPATH", filePortPath);
				values.put("QCONTENTTYPE", Integer.valueOf(contentType));
				values.put("QSHARETIME", shareTime);
				values.put("CONTENTOWNER", contentOwner);
				values.put("QSHARESTATUS", Integer.valueOf(shareStatus));
				values.put("QSETTINGS", setting.toString());
				values.put("QSETTINGSTATUS", Integer.valueOf(settingStatus));
				values.put("QSOURCEMEMO", asm);
				values.put("QLOCALID", localId);
				id = db.insert("QCONTENTTABLE", null, values);
				if(id>=0L)
				{
					for(Object reply : replies)
					{
						// Each reply is a String[] whose index 0 holds the replied-to local id,
						// stored in QREPLYLOCALID, and whose index 1 holds its source, stored in
						// QREPLYSOURCE; the new row's own asm and localId key the link.
						String[] replyIds = (String[])reply;
						ContentValues replyValues = new ContentValues();
						replyValues.put("QSOURCEMEMO", asm);
						replyValues.put("QLOCALID", localId);
						replyValues.put("QREPLYSOURCE", replyIds[1]);
						replyValues.put("QREPLYLOCALID", replyIds[0]);
						db.insert("QREPLYTABLE", null, replyValues);
					}
					// Only the content owner's copy gets one QCONTENTVIEWRECORDTABLE row per vf
					// recipient. These go through upsertRow, so repeated calls do not duplicate
					// rows.
					if(contentOwner.equals(AppState.getInstance().getEmailId()))
					{
						copyRecipientsToViewRecords(Long.valueOf(id), vfName, owner, db);
					}
				}
			}
			db.close();
		}
		else
		{
			id = -1L;
		}
		return new CacheEntry(this, id, exist);
	}
	
	/**
	 * Stores a channel message using the caller's db, which stays open. autoId "-1" marks a
	 * message written on this device: it is inserted with source sign 1, sync status 0 so
	 * getUnsyncedChannels picks it up, view status 1 and no language. Any other autoId is looked
	 * up first. A hit returns the existing BICCHNID with dirty set; a miss is inserted unread,
	 * view status 0, in the current default locale. The CacheEntry's timestamp field carries the
	 * row id, -1 when an insert fails.
	 */
	public CacheEntry insertChannel(String autoId, String message, String signCode, String timestamp, SQLiteDatabase db)
	{
		CacheEntry cached = new CacheEntry(this, -1L, false);
		if(autoId.equals("-1"))
		{
			ContentValues values = new ContentValues();
			values.put("BICCHNAUTOID", autoId);
			values.put("BICCHNMESSAGE", message);
			values.put("BICCHNSOURCESIGN", Integer.valueOf(1));
			values.put("BICCHNSYNCSTATUS", Integer.valueOf(0));
			values.put("BICCHNVIEWSTATUS", Integer.valueOf(1));
			values.put("BICCHNTIMESTAMP", timestamp);
			// BICCHNID is the table's integer primary key, so insert returns the new row's
			// BICCHNID.
			cached.timestamp = db.insert("BICDROIDCHANNELTABLE", null, values);
		}
		else
		{
			Cursor cursor = db.query("BICDROIDCHANNELTABLE", new String[]{"BICCHNID"}, "BICCHNAUTOID=? ", new String[]{autoId}, null, null, null);
			if(cursor.moveToFirst())
			{
				cached.timestamp = cursor.getLong(cursor.getColumnIndex("BICCHNID"));
				cached.dirty = true;
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("BICCHNAUTOID", autoId);
				values.put("BICCHNMESSAGE", message);
				values.put("BICCHNSOURCESIGN", signCode);
				values.put("BICCHNVIEWSTATUS", Integer.valueOf(0));
				values.put("BICCHNTIMESTAMP", timestamp);
				values.put("BICCHNLANGUAGE", Locale.getDefault().toString());
				cached.timestamp = db.insert("BICDROIDCHANNELTABLE", null, values);
			}
			cursor.close();
		}
		return cached;
	}
	
	//This operation is performed independently for each table
	public CacheEntry insertRow(String tableName, String primaryColumn, HashMap contentMap, ArrayList useColumns)
	{
		boolean exist = false; 
		long id = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		// Existence is tested only on useColumns, with values taken from contentMap as Strings. A
		// match returns that row's primaryColumn value with exist true and inserts nothing.
		// Otherwise every entry of contentMap is inserted; each value must be a String.
		Cursor cursor = db.query(tableName, new String[]{primaryColumn}, DatabaseHelper.buildAndClause(useColumns), DatabaseHelper.mapValuesByKeys(contentMap, useColumns), null, null, null);
		if(cursor.moveToFirst())
		{
			exist = true;
			id = cursor.getLong(cursor.getColumnIndex(primaryColumn));
		}
		cursor.close();
		try 
		{
			if(!exist)
			{
				ContentValues values = new ContentValues();
				Iterator iter = contentMap.keySet().iterator();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					values.put(key, (String) contentMap.get(key));
				}
				// Any exception in the insert step is caught, leaving id at -1, and the finally
				// block closes the database on both paths.
				id = db.insert(tableName, null, values);
			}
		} 
		catch (Exception e) 
		{
		} 
		finally
		{
			db.close();
		}
		return new CacheEntry(this, id, exist);
	}
	
	public Long findContentId(Long serverId, String asm)
	{
		Long id = -1L;
		SQLiteDatabase db = this.getReadableDatabase();
		// Maps a server-side local id plus asm to the cached QCONTENTID; -1 when no row matches.
		// serverId is concatenated, asm is bound.
		Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID"}, "QLOCALID=" + serverId + " AND QSOURCEMEMO=?", new String[]{asm}, null, null, null);	
		if(cursor.moveToFirst())
		{
			id = Long.valueOf(cursor.getLong(cursor.getColumnIndex("QCONTENTID")));
		}
		cursor.close();
		db.close();
		return id;
	}
	
	public String findEmailIdByLogin(String loginEmail, SQLiteDatabase db)
	{
		String emailId = null;
		// Uses the caller's db and leaves it open; returns null when no user has this login.
		Cursor cursor = db.query("USERTABLE", new String[]{"EMAILID"}, "LOGINEMAIL=?", new String[]{loginEmail}, null, null, null);
		if(cursor.moveToFirst())
		{
			emailId = cursor.getString(cursor.getColumnIndex("EMAILID"));
		}
		cursor.close();
		return emailId;
	}
	
	/**
	 * Returns notes as String[7] arrays, ordered by NOTEDATE, whose slots are set by RecordField
	 * indexes. A status of 3 or 6 selects exactly those notes. Any other request first excludes 3
	 * and 6, then narrows to status when given and drops removeStatus when given. Example: status
	 * null with removeStatus 1 gives NOTESTATUS!=3 AND NOTESTATUS!=6 AND NOTESTATUS!=1.
	 */
	public ArrayList getNotesByStatus(Integer status, Integer removeStatus)
	{
		ArrayList notes = new ArrayList();
		SQLiteDatabase db = this.getWritableDatabase();
		String query;
		
		if(status!=null && (status.intValue()==3 || status.intValue()==6))
		{
			if(status.intValue()==3)
				query = " WHERE NOTESTATUS=3";
			else
				query = " WHERE NOTESTATUS=6";
		}
		else
		{
			query = " WHERE NOTESTATUS!=3 AND NOTESTATUS!=6";
			if(status!=null)
				query += " AND NOTESTATUS=" + status; 
			if(removeStatus!=null)
				query += " AND NOTESTATUS!=" + removeStatus;
		}
		
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT * FROM QNOTETABLE" + query + " ORDER BY NOTEDATE", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						String[] note = new String[7];
						String content = cursor.getString(cursor.getColumnIndex("NOTECONTENT"));
						note[RecordField.ID.getIndex()] = cursor.getString(cursor.getColumnIndex("QNOTEID"));
						note[RecordField.TITLE.getIndex()] = cursor.getString(cursor.getColumnIndex("NOTETITLE"));
						note[RecordField.CONTENT.getIndex()] = content;
						note[RecordField.SOURCE.getIndex()] = cursor.getString(cursor.getColumnIndex("NOTESOURCE"));
						note[RecordField.VERSION.getIndex()] = cursor.getString(cursor.getColumnIndex("NOTEVERSION"));
						note[RecordField.STATUS.getIndex()] = cursor.getString(cursor.getColumnIndex("NOTESTATUS"));
						note[RecordField.DATE.getIndex()] = cursor.getString(cursor.getColumnIndex("NOTEDATE"));
						notes.add(note);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		return notes;
	}
	
	/**
	 * Pages of 100 contents of a vf, excluding share status 1, taken by descending QCONTENTID:
	 * page 0 is the newest 100, page 2 starts at OFFSET 200. Walking from the cursor's last row
	 * backwards puts each page in ascending id order in the list. page must not be null.
	 */
	public ArrayList getContentsPage(String vfName, String owner, Integer page)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		if(db!=null)
		{
			String query = "SELECT * FROM QCONTENTTABLE WHERE VFNAME=? AND OWNER=? AND QSHARESTATUS!=1 ORDER BY QCONTENTID DESC LIMIT 100 OFFSET "
					+ page.intValue()*100;
			Cursor cursor = db.rawQuery(query, new String[]{vfName, owner});
			if(cursor!=null)
			{
				if(cursor.moveToLast())
				{
					do
					{
						list.add(this.readContentItem(cursor, db));
					}while(cursor.moveToPrevious());
				}
				cursor.close();
			}
			db.close();
		}
		return list;
	}
	
	/**
	 * Lists a vf's recipients as maps of RECIPIENT, ACCEPTANCE, PUBLICKEY, DATACENTERID,
	 * DATACLUSTERID and USERDISPLAYNAME. The inner join drops recipients without a USERTABLE or
	 * USERTODATACENTERTABLE row, and yields one entry per data-center row of a user. Entries come
	 * ordered by RECIPIENT, except the owner, who is moved to the front. Closes the db only when
	 * it opened it here.
	 */
	public ArrayList getRecipientsOfVf(String vfName, String owner, Integer isFormal, SQLiteDatabase db)
	{
		ArrayList recipients = new ArrayList();
		boolean dbProvided = false;
		if(db==null)
		{
			db = getReadableDatabase();
		}
		else
		{
			dbProvided = true;
		}
		
		if(db!=null)
		{
			String query = "SELECT VFRECIPIENTTABLE.RECIPIENT, VFRECIPIENTTABLE.ACCEPTANCE, USERTABLE.PUBLICKEY, USERTODATACENTERTABLE.DATACENTERID, USERTODATACENTERTABLE.DATACLUSTERID, USERTABLE.USERDISPLAYNAME FROM VFRECIPIENTTABLE JOIN USERTABLE JOIN USERTODATACENTERTABLE ON VFRECIPIENTTABLE.RECIPIENT=USERTABLE.EMAILID AND USERTABLE.EMAILID=USERTODATACENTERTABLE.EMAILID WHERE VFRECIPIENTTABLE.VFNAME=? AND VFRECIPIENTTABLE.OWNER=? " +
					" ORDER BY RECIPIENT";
			Cursor cursor = db.rawQuery(query, new String[]{vfName, owner});
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						HashMap one = new HashMap();
						one.put("RECIPIENT", cursor.getString(0));
						one.put("ACCEPTANCE", cursor.getString(1));
						one.put("PUBLICKEY", cursor.getString(2));
						one.put("DATACENTERID", cursor.getString(3));
						one.put("DATACLUSTERID", cursor.getString(4));
						one.put("USERDISPLAYNAME", cursor.getString(5));
						// Prepending builds a new list with the owner first, so the owner leads
						// regardless of where the ordering placed it.
						if(((String) one.get("RECIPIENT")).equals(owner))
						{
							//the owner goes first
							ArrayList newrepset = new ArrayList();
							newrepset.add(one);
							newrepset.addAll(recipients);
							recipients = newrepset;
						}
						else recipients.add(one);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			
			if(!dbProvided)db.close();
		}
		return recipients;
	}
	
	/**
	 * Applies a share of a vf to contacts and contents in one writable session, in this order.
	 * First the VFTABLE row is created or its status updated, then the owner is made a recipient.
	 * Each contact is then added or merged into USERTABLE with its type change recorded, gets a
	 * data-center row from the owner's home center if it has none, and is added as a recipient
	 * with its color. The AppState invite fields are cleared, and last the shared contents are
	 * copied or have their settings updated. contacts and colors are index-aligned. Returns the
	 * type-change maps.
	 */
	public ArrayList shareVfWithRecipients(String vfOwner, String vfName, Integer shareStatus, String displayName, Integer formal, String shareTime,
			ArrayList contacts, ArrayList colors, ArrayList contents, int settingType, long settingValue)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		String loginName = AppState.getInstance().getEmailId();
		ArrayList changes = new ArrayList();
		if(db!=null)
		{
			//check the vault
			Cursor cursor = db.rawQuery("SELECT * FROM VFTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(vfOwner), null);
			ContentValues values = new ContentValues();
			if(cursor!=null)
			{
				// QSHARESTATUS is put before the branch, so a new row gets it together with the
				// name fields, while an existing row has only this column rewritten, and only when
				// the current user owns the vf.
				values.put("QSHARESTATUS", shareStatus);
				if(cursor.getCount()==0)
				{
					values.put("VFNAME", vfName);
					values.put("OWNER", vfOwner);
					values.put("ISFORMAL", formal);
					values.put("DISPLAYNAME", displayName);
					db.insert("VFTABLE", null, values);
				}
				else
				{
					//update the vault for the owner only
					if(loginName.equals(vfOwner))
					{
						long res = db.update("VFTABLE", values, "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(loginName), null);
					}
				}
				cursor.close();
			}
			
			//add owner
			if(!contacts.contains(vfOwner))
			{
				// The owner is added with color #FFFFFF only when it is not among contacts and no
				// row for this VFNAME names it as recipient; the lookup uses VFNAME and RECIPIENT
				// only.
				cursor = db.rawQuery("SELECT * FROM VFRECIPIENTTABLE WHERE VFNAME=" + escape(vfName) + " AND RECIPIENT=" + escape(vfOwner), null);
				if(cursor!=null)
				{
					if(cursor.getCount()==0)
					{
						values = new ContentValues();
						values.put("VFNAME", vfName);
						values.put("OWNER", vfOwner);
						values.put("RECIPIENT", vfOwner);
						values.put("RECIPIENTCOLOR", "#FFFFFF");
						db.insert("VFRECIPIENTTABLE", null, values);
					}
					cursor.close();
				}
			}
			//add recipients
			int typeChange;
			for(int i=0; i<contacts.size(); i++)
			{
				String contactName = (String)contacts.get(i);
				String colorId = (String)colors.get(i);
				
				// A contact may match on either LOGINEMAIL or EMAILID. An unknown contact is
				// created with type 3, with the contact string used as both login and email id and
				// hashed for both hash columns.
				cursor = db.rawQuery("SELECT * FROM USERTABLE WHERE LOGINEMAIL=? OR EMAILID=?", new String[]{contactName, contactName});
				if(cursor!=null)
				{
					if(cursor.getCount()==0)
					{
						values = new ContentValues();
						values.put("USERTYPE", Integer.valueOf(3));
						values.put("LOGINEMAIL", contactName);
						values.put("EMAILID", contactName);
						values.put("LOGINEMAILHASH", SyncUtils.md5(contactName));
						values.put("EMAILIDHASH", SyncUtils.md5(contactName));
						// AppState.inviteLanguageIndex picks MSGLANGUAGE: 0 gives en_CA, 1 gives
						// zh_CN, and any other value leaves the column default.
						switch(AppState.inviteLanguageIndex)
						{
						case 0:
							values.put("MSGLANGUAGE", "en_CA");
							break;
						case 1:
							values.put("MSGLANGUAGE", "zh_CN");
							break;
						default:
							break;
						}
						//setting cached invite messages
						if(AppState.inviteMessage!=null && !AppState.inviteMessage.isEmpty())
						{
							// The invite text is the inviter name, a space, iAmText and a period,
							// then the message, separated by CRLF pairs; it is stored
							// Base64-encoded from the platform default charset bytes.
							String message = AppState.inviterName + " " + AppState.iAmText + ".\r\n" + AppState.inviteMessage + "\r\n\r\n";
							values.put("INVITEMSG", Base64.encodeBytes(message.getBytes()));
						}
						db.insert("USERTABLE", null, values);
						
						HashMap one = new HashMap();
						one.put("USERNAME", contactName);
						// A before-type of -1 marks a user created by this share in the returned
						// change list.
						one.put("USERTYPEBEFORE", String.valueOf(-1));
						one.put("USERTYPEAFTER", String.valueOf(3));
						changes.add(one);
						
					}
					else if(cursor.moveToFirst())
					{
						typeChange = cursor.getInt(cursor.getColumnIndex("USERTYPE"));
						// Existing contacts are merged with type 3: a stored 1 becomes 4 and a
						// stored 2 stays 2. The invite language and message are rewritten only
						// when the merged type is 3. The update matches the row by LOGINEMAIL.
						int typeAfter = mergeUserType(typeChange, 3);
						values = new ContentValues();
						values.put("USERTYPE", Integer.valueOf(typeAfter));
						if(typeAfter==3)
						{
							switch(AppState.inviteLanguageIndex)
							{
							case 0:
								values.put("MSGLANGUAGE", "en_CA");
								break;
							case 1:
								values.put("MSGLANGUAGE", "zh_CN");
								break;
							default:
								break;
							}
							if(AppState.inviteMessage!=null && !AppState.inviteMessage.isEmpty())
							{
								String message = AppState.inviterName + " " + AppState.iAmText + ".\r\n" + AppState.inviteMessage + "\r\n\r\n";
								values.put("INVITEMSG", Base64.encodeBytes(message.getBytes()));
							}
						}
						db.update("USERTABLE", values, "LOGINEMAIL=?", new String[]{contactName});
						
						HashMap one = new HashMap();
						one.put("USERNAME", contactName);
						one.put("USERTYPEBEFORE", String.valueOf(typeChange));
						one.put("USERTYPEAFTER", String.valueOf(typeAfter));
						changes.add(one);
					}
					cursor.close();
				}
				// A contact without any data-center row inherits the owner's home center and
				// cluster; both stay -1 when the owner has no home-center row.
				cursor = db.query("USERTODATACENTERTABLE", null, "EMAILID=?", new String[]{contactName}, null, null, null);
				if(cursor.getCount()==0)
				{
					//use the owner's home center
					int centerId = -1;
					int clusterId = -1;
					Cursor cursor2 = db.query("USERTODATACENTERTABLE", null, "EMAILID=? AND ISHOMECENTER=1", new String[]{vfOwner}, null, null, null);
					if(cursor2.moveToFirst())
					{
						centerId = cursor2.getInt(cursor2.getColumnIndex("DATACENTERID"));
						clusterId = cursor2.getInt(cursor2.getColumnIndex("DATACLUSTERID"));
					}
					cursor2.close();
					
					ContentValues centerCV = new ContentValues();
					centerCV.put("EMAILID", contactName);
					centerCV.put("ISHOMECENTER", Integer.valueOf(1));
					centerCV.put("DATACENTERID", Integer.valueOf(centerId));
					centerCV.put("DATACLUSTERID", Integer.valueOf(clusterId));
					db.insert("USERTODATACENTERTABLE", null, centerCV);
				}
				cursor.close();
				
				cursor = db.rawQuery("SELECT * FROM VFRECIPIENTTABLE WHERE VFNAME=" + escape(vfName) + " AND RECIPIENT=" + escape(contactName), null);
				if(cursor!=null)
				{
					if(cursor.getCount()==0)
					{
						values = new ContentValues();
						values.put("VFNAME", vfName);
						values.put("OWNER", vfOwner);
						values.put("RECIPIENT", contactName);
						values.put("RECIPIENTCOLOR", colorId);
						db.insert("VFRECIPIENTTABLE", null, values);
					}
					cursor.close();
				}
			}
			// The invite fields are cleared once every contact is processed, so a later share
			// starts without them.
			AppState.inviteLanguageIndex = -1;
			AppState.inviteMessage = "";
			AppState.iAmText = "";
			
			//add the shared contents to the cache database
			for(int i=0; i<contents.size(); i++)
			{
				// Each entry of contents is concatenated as a QCONTENTID; only contents owned by
				// the current user are acted on.
				cursor = db.rawQuery("SELECT * FROM QCONTENTTABLE WHERE QCONTENTID=" + contents.get(i), null);
				if(cursor!=null)
				{
					//only for file content owner share
					if(cursor.moveToFirst() && loginName.equals(cursor.getString(cursor.getColumnIndex("CONTENTOWNER"))))
					{
						// For types other than 2, newShare is true when the target vf already
						// holds a content with the same QCONTENTNAME; type 2 always counts as
						// true. A true value inserts a new row into the vf; false updates the
						// source row's settings.
						boolean newShare = true;
						if(cursor.getInt(cursor.getColumnIndex("QCONTENTTYPE"))!=2)
						{
							Cursor subCursor = db.rawQuery("SELECT * FROM QCONTENTTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(vfOwner) + " AND " 
									+ "QCONTENTNAME=" + escape(cursor.getString(cursor.getColumnIndex("QCONTENTNAME"))), null);
							if(subCursor!=null)
							{
								newShare = subCursor.getCount()!=0;
								subCursor.close();
							}
						}
						
						// The pair settingType and settingValue goes to QSETTINGS in both
						// branches, with QSETTINGSTATUS reset to 0.
						CountSizePair setting = new CountSizePair(settingType, settingValue);
						if(newShare)
						{
							values = new ContentValues();
							values.put("VFNAME", vfName);
							values.put("QCONTENTNAME", cursor.getString(cursor.getColumnIndex("QCONTENTNAME")));
							values.put("QPATH", cursor.getString(cursor.getColumnIndex("QPATH")));
							values.put("QSHARESTATUS", Integer.valueOf(0));
							values.put("QSETTINGS", setting.toString());
							values.put("QSETTINGSTATUS", Integer.valueOf(0));
							values.put("QSHARETIME", shareTime);
							db.insert("QCONTENTTABLE", null, values);
						}
						else
						{
							values = new ContentValues();
							values.put("QSETTINGS", setting.toString());
							values.put("QSETTINGSTATUS", Integer.valueOf(0));
							db.update("QCONTENTTABLE", values, "QCONTENTID="+contents.get(i), null);
						}
					}
					cursor.close();
				}
			}
			db.close();
		}
		return changes;
	}
	
	/**
	 * Syncs the vfs on the server with the vfs of the data cache and removes those that have been deleted.
	 */
	public ArrayList syncVfs(ArrayList vfContainer, ArrayList recipientContainer, String[] columnKeys)
	{
		// Every VFTABLE row is set to QPERMISSION -1 except those with status 0, status 5, and the
		// user's own vf named MD5(emailId + "_QVF0"). Each vf in vfContainer is set back to 1, or
		// inserted with 1 when missing. Rows still at -1 afterwards are deleted along with their
		// recipients. Returns the display names of inserted vfs owned by someone else.
		SQLiteDatabase db = this.getWritableDatabase();
		ArrayList newVfs = new ArrayList();
		String loginName = AppState.getInstance().getEmailId();
		if(db!=null)
		{
			//clear the permission
			ContentValues values = new ContentValues();
			values.put("QPERMISSION", Integer.valueOf(-1));
			db.update("VFTABLE", values, "QSHARESTATUS!=0 AND VFNAME!='" + SyncUtils.md5(AppState.getInstance().getEmailId() + "_QVF0") + "' AND QSHARESTATUS!=5", null);
			
			for(int i=0; i<vfContainer.size(); i++)
			{
				HashMap vfMap = (HashMap)vfContainer.get(i);
				// ISFORMAL is concatenated from the map as text, while VFNAME and OWNER are bound;
				// an existing match only has its permission restored.
				Cursor cursor = db.query("VFTABLE", new String[]{"VFINDEX"}, "VFNAME=? AND OWNER=? AND ISFORMAL=" + (String)vfMap.get("ISFORMAL"), 
						new String[]{(String)vfMap.get("VFNAME"), (String)vfMap.get("OWNER")}, null, null, null);
				values = new ContentValues();
				values.put("QPERMISSION", Integer.valueOf(1));
				if(!cursor.moveToFirst())
				{
					if(!((String)vfMap.get("OWNER")).equals(loginName))
						newVfs.add((String)vfMap.get("DISPLAYNAME"));
					// A new row takes only the columns listed in columnKeys, each read from vfMap
					// as a String, plus QPERMISSION 1.
					for(int j=0; j<columnKeys.length; j++)
					{
						values.put(columnKeys[j], (String)vfMap.get(columnKeys[j]));
					}
					db.insert("VFTABLE", null, values);
				}
				else
				{
					db.update("VFTABLE", values, "VFINDEX=" + cursor.getInt(cursor.getColumnIndex("VFINDEX")), null);
				}
				cursor.close();
				// recipientContainer is index-aligned with vfContainer: entry i lists the
				// recipients of vf i. A missing recipient gets a color chosen by its position,
				// cycling through ContactSettingsActivity.colors; with 8 colors, the tenth
				// recipient (j = 9) gets colors[1], prefixed with '#'.
				for(int j=0; j<((ArrayList)recipientContainer.get(i)).size(); j++)
				{
					cursor = db.query("VFRECIPIENTTABLE", new String[]{"VFRECIPIENTID"}, "VFNAME=? AND OWNER=? AND RECIPIENT=?", new String[]{(String)vfMap.get("VFNAME"), (String)vfMap.get("OWNER"), (String)((ArrayList)recipientContainer.get(i)).get(j)}, null, null, null);
					if(cursor.getCount()==0)
					{
						values = new ContentValues();
						values.put("VFNAME", (String)vfMap.get("VFNAME"));
						values.put("OWNER", (String)vfMap.get("OWNER"));
						values.put("RECIPIENT", (String)((ArrayList)recipientContainer.get(i)).get(j));
						values.put("RECIPIENTCOLOR", "#" + ContactSettingsActivity.colors[j%ContactSettingsActivity.colors.length]);
						db.insert("VFRECIPIENTTABLE", null, values);
					}
					cursor.close();
				}
			}
			// Rows left out of the initial reset keep their permission, so they survive this
			// sweep.
			Cursor cursor = db.rawQuery("SELECT * FROM VFTABLE WHERE QPERMISSION=-1", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						String vfName = cursor.getString(cursor.getColumnIndex("VFNAME"));
						String owner = cursor.getString(cursor.getColumnIndex("OWNER"));
						// Recipients are deleted before the vf row, both matched by escaped name
						// and owner.
						db.delete("VFRECIPIENTTABLE", "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner), null);
						db.delete("VFTABLE", "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner), null);
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		return newVfs;
	}
	
	public HashMap updateUserType(String loginEmail, int newType)
	{
		HashMap one = null;
		SQLiteDatabase db = this.getWritableDatabase();
		// Merges newType into the stored USERTYPE of loginEmail. Only when the merged type differs
		// is it written and a change map returned; otherwise, and for an unknown user, the result
		// is null.
		Cursor cursor = db.query("USERTABLE", new String[]{"USERINDEX", "USERTYPE"}, "LOGINEMAIL=?", new String[]{loginEmail}, null, null, null);
		if(cursor.moveToFirst())
		{
			int oriType = cursor.getInt(cursor.getColumnIndex("USERTYPE"));
			int typeAfter = mergeUserType(oriType, newType);
			if(typeAfter!=oriType)
			{
				ContentValues values = new ContentValues();
				values.put("USERTYPE", Integer.valueOf(typeAfter));
				db.update("USERTABLE", values, "LOGINEMAIL=?", new String[]{loginEmail});
				
				one = new HashMap();
				one.put("USERNAME", loginEmail);
				one.put("USERTYPEBEFORE", String.valueOf(oriType));
				one.put("USERTYPEAFTER", String.valueOf(typeAfter));
			}
		}
		cursor.close();
		db.close();
		return one;
	}
	
	/**
	 * Inserts or updates a user; returns the type change record, or null when nothing changed.
	 */
	public HashMap upsertUser(String loginEmail, String emailId, String userDisplayName, String publicKey, 
										int status, int contactSourceType, String inviteMessage, String msgLanguage, SQLiteDatabase db)
	{
		HashMap one = null;
		// Matches on EMAILID or LOGINEMAIL and uses the caller's db, which stays open.
		Cursor cursor = db.query("USERTABLE", new String[]{"USERTYPE", "USERDISPLAYNAME"}, "EMAILID=? OR LOGINEMAIL=?", new String[]{emailId, loginEmail}, null, null, null);
		if(cursor.moveToFirst())
		{
			int typeChange = cursor.getInt(cursor.getColumnIndex("USERTYPE"));
			String prevName = cursor.getString(cursor.getColumnIndex("USERDISPLAYNAME"));
			int typeAfter = mergeUserType(typeChange, status);
			// A change record is also produced when a non-empty display name differs from the
			// stored one, even with the type unchanged. userDisplayName and publicKey must not be
			// null on this path, since isEmpty is called on them.
			if(typeChange!=typeAfter || (!userDisplayName.isEmpty() && !userDisplayName.equals(prevName)))
			{
				one = new HashMap();
				one.put("USERDISPLAYNAME", userDisplayName);
				one.put("USERNAME", loginEmail);
				one.put("USERTYPEAFTER", String.valueOf(typeAfter)); 
				one.put("USERTYPEBEFORE", String.valueOf(typeChange));
			}
			ContentValues values = new ContentValues();
			values.put("LOGINEMAIL", loginEmail);
			values.put("EMAILID", emailId);
			values.put("LOGINEMAILHASH", SyncUtils.md5(loginEmail));
			values.put("EMAILIDHASH", SyncUtils.md5(emailId));
			// Empty display names and public keys never overwrite stored values. The update always
			// rewrites both addresses, their hashes and the merged type on every row matching
			// either address.
			if(userDisplayName!=null && !userDisplayName.isEmpty())
			{
				values.put("USERDISPLAYNAME", userDisplayName);
			}
			if(!publicKey.isEmpty())
			{
				values.put("PUBLICKEY", publicKey);
			}
			values.put("USERTYPE", Integer.valueOf(typeAfter));
			db.update("USERTABLE", values, "EMAILID=? OR LOGINEMAIL=?", new String[]{emailId, loginEmail});		
		}
		else
		{
			// A new user takes status as given, without merging, and stores inviteMessage and
			// msgLanguage verbatim; the change map reports -1 as the before-type.
			one = new HashMap();
			one.put("USERDISPLAYNAME", userDisplayName);
			one.put("USERNAME", loginEmail);
			one.put("USERTYPEAFTER", String.valueOf(status)); 
			one.put("USERTYPEBEFORE", "-1");
			
			ContentValues values = new ContentValues();
			values.put("LOGINEMAIL", loginEmail);
			values.put("LOGINEMAILHASH", SyncUtils.md5(loginEmail));
			values.put("EMAILID", emailId);
			values.put("EMAILIDHASH", SyncUtils.md5(emailId));
			if(userDisplayName!=null)
			{
				values.put("USERDISPLAYNAME", userDisplayName);
			}
			values.put("CONTACTSOURCETYPE", Integer.valueOf(contactSourceType));
			values.put("PUBLICKEY", publicKey);
			values.put("USERTYPE", Integer.valueOf(status));
			values.put("INVITEMSG", inviteMessage);
			values.put("MSGLANGUAGE", msgLanguage);
			db.insert("USERTABLE", null, values);
		}
		cursor.close();
		return one;
	}
	
	public void closeReadableDatabase()
	{
		// SQLiteOpenHelper returns the same open SQLiteDatabase object to every caller, so this
		// closes the handle the other methods of this helper would also get.
		SQLiteDatabase db = this.getReadableDatabase();
		db.close();
	}
	
	public void updateChannelViewStatus(long channelId, int viewStatus)
	{
		// getReadableDatabase is used for a write; SQLiteOpenHelper returns a writable database
		// from it unless the database can only be opened read-only.
		SQLiteDatabase db = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("BICCHNVIEWSTATUS", Integer.valueOf(viewStatus));
		db.update("BICDROIDCHANNELTABLE", values, "BICCHNID=" + channelId, null);
		db.close();
	}
	
	public void deleteViewRecordBuffer(Integer recordbufferId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			// Removes one pending view increment; the ids come from getContentViewBuffers.
			db.delete("QCONTENTVIEWRECORDBUFFERTABLE", "QCONTENTVIEWRECORDBUFFERID=" + recordbufferId, null);
			db.close();
		}
	}
	
	public void replaceDataCenter(Integer centerid, Long timestamp)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Deleting every row first keeps LOCALDATACENTERTABLE at a single row through this method;
		// DCPUSHLINK starts at its '' default again and is set afterwards with
		// updateDataCenterLink.
		db.delete("LOCALDATACENTERTABLE", null, null);
		
		ContentValues values = new ContentValues();
		values.put("DATACENTERID", centerid);
		values.put("DATACENTERTIMESTAMP", timestamp);
		db.insert("LOCALDATACENTERTABLE", null, values);
		
		db.close();
	}	
	
	public void updateDataCenterLink(Integer centerId, String link)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("DCPUSHLINK", link);
		db.update("LOCALDATACENTERTABLE", values, "DATACENTERID="+centerId, null);
		db.close();
	}	
	
	public void markContentUploaded(Integer localId, String asm, Integer autoId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("QCONTENTAUTOID", autoId);
			values.put("QSHARESTATUS", Integer.valueOf(2));
			// Stores the server auto id and sets share status 2, the same status
			// insertOrUpdateContentMap gives a status-0 row once a server auto id arrives.
			db.update("QCONTENTTABLE", values, "QLOCALID=" + localId + " AND QSOURCEMEMO=?", new String[]{asm});
			db.close();
		}
	}
	
	/**
	 * Records a local view increment in two places. It goes into QCONTENTVIEWRECORDBUFFERTABLE as
	 * a new row, which getContentViewBuffers lists for upload and deleteViewRecordBuffer removes.
	 * It is also folded into the current user's QCONTENTVIEWRECORDTABLE row for this content, and
	 * that row is created from the increment when it does not exist.
	 */
	public void saveViewRecord(Long contentId, CountSizeTotal added)
	{
		SQLiteDatabase db = getWritableDatabase();
		String recipient = AppState.getInstance().getEmailId();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("QCONTENTID", contentId);
			values.put("QVIEWRECORD", added.toString());
			db.insert("QCONTENTVIEWRECORDBUFFERTABLE", null, values);
			
			Cursor cursor = db.query("QCONTENTVIEWRECORDTABLE", new String[]{"QCONTENTVIEWRECORDID", "QVIEWRECORD"}, "QCONTENTID=" + contentId + " AND RECIPIENT=" + escape(recipient), null, null, null, null);
			if(cursor!=null)
			{
				ContentValues newV = new ContentValues();
				if(cursor.moveToFirst())
				{
					int id = cursor.getInt(cursor.getColumnIndex("QCONTENTVIEWRECORDID"));
					String viewrecord = cursor.getString(cursor.getColumnIndex("QVIEWRECORD"));
					// If the stored record does not parse, no QVIEWRECORD value is put and the
					// update runs with the values collected so far.
					try {
						CountSizeTotal updatecounter = new CountSizeTotal(viewrecord);
						updatecounter.add(added);
						newV.put("QVIEWRECORD", updatecounter.toString());
					} catch (Exception e) {}
										
					db.update("QCONTENTVIEWRECORDTABLE", newV, "QCONTENTVIEWRECORDID=" + id, null);
				}
				else
				{
					newV.put("QCONTENTID", contentId);
					newV.put("RECIPIENT", recipient);
					newV.put("QVIEWRECORD", added.toString());
					db.insert("QCONTENTVIEWRECORDTABLE", null, newV);
				}
				cursor.close();
			}
			db.close();
		}
	}
	
	public void updateContentSettings(Long localId, String asm, int type, long expireTime)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("QSETTINGS", new CountSizePair(type, expireTime).toString());
		// Addresses the row by QLOCALID and asm, the pair QCONTENTTABLE declares UNIQUE.
		db.update("QCONTENTTABLE", values, "QLOCALID=" + localId + " AND QSOURCEMEMO=?", new String[]{asm});
		db.close();
	}
	
	public void updateNoteStatus(Long noteId, String asm, Integer status)
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null)
		{	
			ContentValues values = new ContentValues();
			values.put("NOTESTATUS", status);
			// NOTESTATUS values 3 and 6 are the ones getNotesByStatus treats apart from all
			// others.
			db.update("QNOTETABLE", values, "QNOTEID=" + noteId + " AND NOTESOURCE=?", new String[]{asm});
			db.close();
		}
	}
	
	public void updateNoteVersion(Long noteId, String asm, Integer version, String content, String date)
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("NOTESTATUS", Integer.valueOf(0));
			// Writes version plus one, so 4 becomes 5, resets NOTESTATUS to 0 and stores date;
			// version must not be null.
			values.put("NOTEVERSION", Integer.valueOf(version.intValue()+1));
			values.put("NOTEDATE", date);
			db.update("QNOTETABLE", values, "QNOTEID = " + noteId + " AND NOTESOURCE=?", new String[]{asm});
			db.close();
		}
	}
	
	public void copyRecipientsToViewRecords(Long contentId, String vfName, String owner, SQLiteDatabase db)
	{
		// For each recipient of the vf, upserts a row keyed by QCONTENTID and RECIPIENT into
		// QCONTENTVIEWRECORDTABLE; new rows start from the column defaults for both records. Uses
		// the caller's db and leaves it open.
		Cursor cursor = db.query("VFRECIPIENTTABLE", new String[]{"RECIPIENT"}, "VFNAME=? AND OWNER=?", new String[]{vfName, owner}, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				String recipient = cursor.getString(cursor.getColumnIndex("RECIPIENT"));
				ContentValues values = new ContentValues();
				values.put("QCONTENTID", contentId);
				values.put("RECIPIENT", recipient);
				upsertRow("QCONTENTVIEWRECORDTABLE", "QCONTENTVIEWRECORDID", new String[]{"QCONTENTID", "RECIPIENT"}, values, db);
			}while(cursor.moveToNext());
		}
		cursor.close();
	}
	
	public void updateContent(Long contentId, HashMap map)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			for(Object key : map.keySet())
			{
				// Every map key is a column name and every value must be a String.
				values.put((String)key, (String)map.get(key));
			}
			db.update("QCONTENTTABLE", values, "QCONTENTID=" + contentId, null);
			db.close();
		}
	}
	
	public void closeDatabase(String owner)
	{
		// owner is not part of the call; this closes the helper's shared database just like
		// closeReadableDatabase.
		SQLiteDatabase db = this.getReadableDatabase();
		db.close();
	}
	
	public void upsertDataCenterLink(String emailId, int host, int centerId, int home)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Keyed on EMAILID and DATACENTERID = host, the pair the table declares UNIQUE. An
		// existing row keeps its ISHOMECENTER and only its DATACLUSTERID takes centerId; home is
		// applied only when a row is inserted.
		String where = "EMAILID=" + escape(emailId) + " and DATACENTERID=" + host;
		Cursor cursor = db.query("USERTODATACENTERTABLE", new String[]{"EMAILID", "DATACENTERID"}, where, null, null, null, null);
		if(cursor.moveToFirst())
		{
			ContentValues values = new ContentValues();
			values.put("DATACENTERID", Integer.valueOf(host));
			values.put("DATACLUSTERID", Integer.valueOf(centerId));
			db.update("USERTODATACENTERTABLE", values, where, new String[0]);
		}
		else
		{
			ContentValues values = new ContentValues();
			values.put("EMAILID", emailId);
			values.put("DATACENTERID", Integer.valueOf(host));
			values.put("DATACLUSTERID", Integer.valueOf(centerId));
			values.put("ISHOMECENTER", Integer.valueOf(home)); //for multiple datacenter usage
			db.insert("USERTODATACENTERTABLE", null, values);
		}
		cursor.close();
		db.close();
	}
	
	public void upsertUserDataCenter(String emailId, Integer centerId, Integer metaCenterId, SQLiteDatabase db)
	{
		boolean external = false;
		if(db==null)
		{
			db = this.getWritableDatabase();
			external = true;
		}
		
		// Unlike upsertDataCenterLink, this matches on EMAILID alone, so the update writes the
		// same center and cluster to every data-center row of that user. Closes the db only when
		// it opened it here.
		Cursor cursor = db.query("USERTODATACENTERTABLE", new String[]{"EMAILID"}, "EMAILID=?", new String[]{emailId}, null, null, null);
		ContentValues values = new ContentValues();
		values.put("EMAILID", emailId);
		values.put("DATACENTERID", centerId);
		values.put("DATACLUSTERID", metaCenterId);
		if(cursor.getCount()==0)
		{
			db.insert("USERTODATACENTERTABLE", null, values);
		}
		else
		{
			db.update("USERTODATACENTERTABLE", values, "EMAILID=?", new String[]{emailId});
		}
		cursor.close();
		
		if(external) db.close();
	}
	
	public void upsertUserByEmail(String loginEmail, String emailId, SQLiteDatabase db)
	{
		// Passes type 5, which mergeUserType lets defer to any stored type from 1 to 4, so
		// existing contacts keep their type.
		upsertUserWithType(loginEmail, emailId, db, 5);
	}
	
	public void upsertUserWithType(String loginEmail, String emailId, SQLiteDatabase db, int type)
	{
		boolean dbProvided = false;
		if(db==null)
		{
			db = getWritableDatabase();
		}
		else dbProvided = true;
		// Matches LOGINEMAIL or EMAILID. A new user gets type and a Base64-encoded default invite
		// text. An existing user gets both addresses, their hashes and the merged type. Recipient
		// rows naming loginEmail are then rewritten to emailId, matching getRecipientsOfVf, which
		// joins recipients on EMAILID.
		String where = "LOGINEMAIL=" + escape(loginEmail) + " OR EMAILID=" + escape(emailId);
		Cursor cursor = db.rawQuery("SELECT * FROM USERTABLE WHERE " + where, null);
		if(cursor!=null)
		{
			ContentValues values = new ContentValues();
			values.put("LOGINEMAIL", loginEmail);
			values.put("LOGINEMAILHASH", SyncUtils.md5(loginEmail));
			values.put("EMAILID", emailId);
			values.put("EMAILIDHASH", SyncUtils.md5(emailId));
			if(cursor.getCount()==0)
			{
				values.put("USERTYPE", Integer.valueOf(type));
				values.put("INVITEMSG", Base64.encodeBytes("I want to talk to you through QM!".getBytes()));
				db.insert("USERTABLE", null, values);
			}
			else if(cursor.moveToFirst())
			{
				int oriType = cursor.getInt(cursor.getColumnIndex("USERTYPE"));
				int newType = mergeUserType(oriType, type);
				values.put("USERTYPE", Integer.valueOf(newType));
				db.update("USERTABLE", values, where, null);
				ContentValues replaceValue = new ContentValues();
				replaceValue.put("RECIPIENT", emailId);
				db.update("VFRECIPIENTTABLE", replaceValue, "RECIPIENT=?", new String[]{loginEmail});
			}
			cursor.close();
		}
		if(!dbProvided)db.close();
	}
	
	/**
	 * DEFAULTSETTING is read back by getAllVfs, which falls back to the (-1, -1) pair when it does
	 * not parse.
	 */
	public void updateDefaultSetting(String vfName, String owner, CountSizePair setting)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("DEFAULTSETTING", setting.toString());
			db.update("VFTABLE", values, "VFNAME=? AND OWNER=?", new String[]{vfName, owner});
			db.close();
		}
	}
	
	public void updateVfStatus(String vfName, String owner, Integer isFormal, int vfStatus)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			// Status 5 rows are the ones refreshPendingVfs handles and syncVfs leaves out of its
			// permission reset.
			values.put("QSHARESTATUS", Integer.valueOf(vfStatus));
			db.update("VFTABLE", values, "VFNAME=? AND OWNER=? AND ISFORMAL=" + isFormal, new String[]{vfName, owner});
			db.close();
		}
	}
	
	public void updateContentSettingsByName(String contentName, String sharetime, Integer filetype, int type, long expiredtime)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("QSETTINGS", new CountSizePair(type, expiredtime).toString());
			// Contents are matched by name, share time and type rather than id, so every row
			// matching all three gets the new setting pair.
			db.update("QCONTENTTABLE", values, "QCONTENTNAME=? AND QSHARETIME=? AND QCONTENTTYPE=" + filetype, new String[]{contentName, sharetime});
			db.close();
		}
	}
	
	/**
	 * Sets up the logged-in user's own rows, each step skipped when its row exists except the
	 * first. The USERTABLE row gets type 0, which mergeUserType keeps against any later incoming
	 * type; an existing row is updated with the new key and email id. Then the user's own VFTABLE
	 * row is added, named MD5(emailId + "_QVF0"), the name syncVfs excludes from its sweep. Last
	 * comes a self-recipient row whose VFNAME is SyncUtils.getSecretHash().
	 */
	public void registerUser(String emailId, String loginEmail, String publicKey)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT * FROM USERTABLE WHERE LOGINEMAIL=" + escape(loginEmail), null);
			if(cursor!=null)
			{
				if(cursor.getCount()==0)
				{
					ContentValues values = new ContentValues();
					values.put("EMAILID", emailId);
					values.put("EMAILIDHASH", SyncUtils.md5(emailId));
					values.put("LOGINEMAIL", loginEmail);
					values.put("LOGINEMAILHASH", SyncUtils.md5(loginEmail));
					values.put("PUBLICKEY", publicKey);
					values.put("USERTYPE", Integer.valueOf(0));
					db.insert("USERTABLE", null, values);
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("PUBLICKEY", publicKey);
					values.put("EMAILID", emailId);
					values.put("EMAILIDHASH", SyncUtils.md5(emailId));
					values.put("USERTYPE", Integer.valueOf(0));
					db.update("USERTABLE", values, "LOGINEMAIL=?", new String[]{loginEmail});
				}
				cursor.close();
			}

			cursor = db.rawQuery("SELECT * FROM VFTABLE WHERE VFNAME='" + SyncUtils.md5(emailId + "_QVF0") + "'", null);
			if(cursor!=null)
			{
				if(cursor.getCount()==0)
				{
					ContentValues values = new ContentValues();
					values.put("VFNAME", SyncUtils.md5(emailId + "_QVF0"));
					values.put("OWNER", emailId);
					values.put("DISPLAYNAME", emailId + " " + SyncUtils.md5(emailId + "_QVF0"));
					
					db.insert("VFTABLE", null, values);
				}
				cursor.close();
			}

			cursor = db.query("VFRECIPIENTTABLE", new String[]{"VFRECIPIENTID"}, "VFNAME=? AND OWNER=? AND RECIPIENT=?", new String[]{SyncUtils.getSecretHash(), emailId, emailId}, null, null, null);
			if(cursor.getCount()==0)
			{
				ContentValues values = new ContentValues();
				values.put("VFNAME", SyncUtils.getSecretHash());
				values.put("OWNER", emailId);
				values.put("RECIPIENT", emailId);
				values.put("RECIPIENTCOLOR", "#FFFFFF");
				values.put("ACCEPTANCE", Integer.valueOf(1));
				db.insert("VFRECIPIENTTABLE", null, values);
			}
			cursor.close();
			db.close();
		}
	}
	
	public void deleteContent(String owner, String vfName, String asm, Long localId, String shareTime)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Log.e("test", "delete");
		if(db!=null)
		{
			// Deletes by escaped VFNAME, OWNER and QSOURCEMEMO with a concatenated QLOCALID, and
			// logs the number of deleted rows under the tag test.
			Log.e("test", "" + db.delete("QCONTENTTABLE", "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner) + " AND QSOURCEMEMO=" + escape(asm) + " AND QLOCALID=" + localId, null));
		}
		db.close();
	}
	
	public void mergeServerViewRecord(String localId, String asm, String owner, String recipient, String viewRecord)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			// localId goes through escape, so it is compared as a quoted literal; SQLite applies
			// the integer column's affinity to it, so '5' still matches 5.
			Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID"}, "OWNER=" + escape(owner) + " AND QSOURCEMEMO=? AND QLOCALID=" + escape(localId), new String[]{asm}, null, null, null);
			int contentId = -1;
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					contentId = cursor.getInt(cursor.getColumnIndex("QCONTENTID"));
				}
				cursor.close();
			}
			// AUTOINCREMENT ids start at 1, so a positive id means the content was found;
			// otherwise nothing is written.
			if(contentId>0)
			{
				Cursor subCursor = db.query("QCONTENTVIEWRECORDTABLE", new String[]{"QCONTENTVIEWRECORDID", "QSERVERVIEWRECORD"}, "QCONTENTID=" + contentId + " AND RECIPIENT=" + escape(recipient), null, null, null, null);
				ContentValues values = new ContentValues();
				// An existing recipient row has the increment added to its server record; a row
				// that fails to parse is left unchanged. A missing row is created with viewRecord
				// stored as given.
				if(subCursor.moveToFirst())
				{
					String serverRecord = subCursor.getString(subCursor.getColumnIndex("QSERVERVIEWRECORD"));
					int recordId = subCursor.getInt(subCursor.getColumnIndex("QCONTENTVIEWRECORDID"));
					try
					{
						CountSizeTotal total = new CountSizeTotal(serverRecord);
						total.add(new CountSizeTotal(viewRecord));
						values.put("QSERVERVIEWRECORD", total.toString());
						db.update("QCONTENTVIEWRECORDTABLE", values, "QCONTENTVIEWRECORDID=" + recordId, null);
					}catch(Exception e){}
				}
				else
				{
					values.put("QCONTENTID", Integer.valueOf(contentId));
					values.put("RECIPIENT", recipient);
					values.put("QSERVERVIEWRECORD", viewRecord);
					db.insert("QCONTENTVIEWRECORDTABLE", null, values);
				}
				subCursor.close();
			}
			db.close();
		}
	}
	
	public void updateRecipientColors(String vfOwner, String chatGroupName, ArrayList contacts, ArrayList colors)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			// Update only: recipients without a row are not added. The owner's row is reset to
			// #FFFFFF when the owner is not among contacts; every row is matched by VFNAME and
			// RECIPIENT.
			if(!contacts.contains(vfOwner))
			{
				ContentValues values = new ContentValues();
				values.put("VFNAME", chatGroupName);
				values.put("OWNER", vfOwner);
				values.put("RECIPIENT", vfOwner);
				values.put("RECIPIENTCOLOR", "#FFFFFF");
				db.update("VFRECIPIENTTABLE", values, "VFNAME=" + escape(chatGroupName) + " AND RECIPIENT=" + escape(vfOwner), null);
			}
			for(int i=0; i<contacts.size(); i++)
			{
				String contactName = (String)contacts.get(i);
				String colorId = (String)colors.get(i);
				
				ContentValues values = new ContentValues();
				values.put("VFNAME", chatGroupName);
				values.put("OWNER", vfOwner);
				values.put("RECIPIENT", contactName);
				values.put("RECIPIENTCOLOR", colorId);
				db.update("VFRECIPIENTTABLE", values, "VFNAME=" + escape(chatGroupName) + " AND RECIPIENT=" + escape(contactName), null);
			}
			db.close();
		}
	}
	
	public void saveAesKey(String vfName, String owner, byte[] key)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("AESENCKEY", key);
			// The bytes are stored as a BLOB on the vf row, where getAesKey and hasAesKey read
			// them back.
			long res = db.update("VFTABLE", values, "VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner), null);
			db.close();
		}
	}
	
	public void upsertRow(String tableName, String primaryColumn, String[] keys, ContentValues values, SQLiteDatabase db)
	{
		// Looks up by keys, with their values taken from values itself, then either updates the
		// first match through its primary key or inserts values. The key is read with getInt, so
		// it must fit in an int. Uses the caller's db and leaves it open.
		Cursor cursor = db.query(tableName, new String[]{primaryColumn}, buildAndClauseArray(keys), getValuesByKeys(values, keys), null, null, null);
		if(cursor.moveToFirst())
		{
			db.update(tableName, values, primaryColumn + "=" + cursor.getInt(cursor.getColumnIndex(primaryColumn)), null);
		}
		else
		{
			db.insert(tableName, null, values);
		}
		cursor.close();
	}
	
	public void readRows(String tableName, String[] whereKeys, String[] whereValues, String orderBy, String[] excludedKeys, ParseTreeTemplateKey key,
			ParseTreeObject object)
	{
		// Same selection as readFirstRow but for every matching row, each appended to object as
		// its own ParseTreeHash.
		ArrayList nonListKeys = key.getKeyList().getNonListKeys();
		for(String excluded : excludedKeys)
		{
			nonListKeys.remove(excluded);
		}
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(tableName, toStringArray(nonListKeys), buildAndClauseArray(whereKeys), whereValues, null, null, orderBy);
		if(cursor.moveToFirst())
		{
			do
			{
				ParseTreeHash hash = new ParseTreeHash(key.getKeyList());
				for(Object nonListKey : nonListKeys)
				{
					String column = (String)nonListKey;
					try
					{
						hash.get(column).set(cursor.getString(cursor.getColumnIndex(column)));
					}catch(ParseTreeErrorException e){}
				}
				// A hash that cannot be appended is dropped and reading continues with the next
				// row.
				try
				{
					object.append(hash);
				}catch(ParseTreeErrorException e){}
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
	}
	
	public void updateNoteDate(String[] note, String date)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			values.put("NOTEDATE", date);
			// note is a record array indexed by RecordField; only its ID and SOURCE slots are
			// read.
			db.update("QNOTETABLE", values, "QNOTEID=? AND NOTESOURCE=?", new String[]{note[RecordField.ID.getIndex()], note[RecordField.SOURCE.getIndex()]});
		}
		finally
		{
			db.close();
		}
	}
	
	public boolean updateNoteIfUnique(long noteId, String asm, String title, String date, String version)
	{
		boolean isVacant = false;
		
		SQLiteDatabase db = getWritableDatabase();
		// Renames a note only when no other note of the same source already has title. On success
		// it also resets status to 0 and stores date and version. Returns whether the update ran.
		Cursor cursor = db.query("QNOTETABLE", new String[]{"QNOTEID"}, "QNOTEID!=" + noteId + " AND NOTESOURCE=? AND NOTETITLE=?", new String[]{asm, title}, null, null, null);
		if(cursor!=null)
		{
			if(cursor.getCount()==0) isVacant = true;
			cursor.close();
		}
		
		if(isVacant)
		{
			ContentValues values = new ContentValues();
			values.put("NOTETITLE", title);
			values.put("NOTESTATUS", Integer.valueOf(0));
			values.put("NOTEDATE", date);
			values.put("NOTEVERSION", version);
			db.update("QNOTETABLE", values, "QNOTEID=" + noteId + " AND NOTESOURCE=?", new String[]{asm});
		}
		db.close();
		return isVacant;
	}
	
	//returns true when the new login email is already taken
	public boolean changeUserEmail(String originLoginEmail, String newLoginEmail)
	{
		// If newLoginEmail is free, the user's row takes it as both login and email id with type
		// 3, and their data-center rows follow. Every vf where the old address is a recipient is
		// renamed with buildHashedName over the updated member list, its recipient and content
		// rows moving with it. Remaining recipient rows then switch to the new address. The rename
		// reads recipients before that last step, while they still carry the old address.
		SQLiteDatabase db = getWritableDatabase();
		boolean exist = false;
		Cursor cursor = db.query("USERTABLE", new String[0], "LOGINEMAIL=?", new String[]{newLoginEmail}, null, null, null);
		if(cursor.moveToFirst())
		{
			exist = true;
		}
		cursor.close();
		
		if(exist)
		{
			db.close();
		}
		else
		{
			cursor = db.query("USERTABLE", new String[]{"USERINDEX"}, "LOGINEMAIL=?", new String[]{originLoginEmail}, null, null, null);
			ContentValues values = new ContentValues();
			if(cursor.moveToFirst())
			{
				values.put("LOGINEMAIL", newLoginEmail);
				values.put("LOGINEMAILHASH", SyncUtils.md5(newLoginEmail));
				values.put("EMAILID", newLoginEmail);
				values.put("EMAILIDHASH", SyncUtils.md5(newLoginEmail));
				values.put("USERTYPE", Integer.valueOf(3));
				db.update("USERTABLE", values, "USERINDEX=" + cursor.getInt(cursor.getColumnIndex("USERINDEX")), null);
				
				ContentValues newValue = new ContentValues();
				newValue.put("EMAILID", newLoginEmail);
				db.update("USERTODATACENTERTABLE", newValue, "EMAILID=?", new String[]{originLoginEmail});
			}
			cursor.close();
				
			cursor = db.query("VFRECIPIENTTABLE", new String[]{"VFNAME", "OWNER"}, "RECIPIENT=?", new String[]{originLoginEmail}, null, null, null);
			
			if(cursor.moveToFirst())
			{
				do
				{
					String vfname = cursor.getString(cursor.getColumnIndex("VFNAME"));
					String owner = cursor.getString(cursor.getColumnIndex("OWNER"));
					Cursor subCursor = db.query("VFTABLE", new String[]{"ISFORMAL", "DISPLAYNAME"}, "VFNAME=? AND OWNER=?", new String[]{vfname, owner}, null, null, null);
					if(subCursor.moveToFirst())
					{
						Integer isFormal = subCursor.getInt(subCursor.getColumnIndex("ISFORMAL"));
						String displayName = subCursor.getString(subCursor.getColumnIndex("DISPLAYNAME"));
						
						// Every occurrence of stripDomain of the old address in the display name
						// is replaced with stripDomain of the new one.
						if(displayName.contains(ContactMessageAdapter.stripDomain(originLoginEmail)))
							displayName = displayName.replace(ContactMessageAdapter.stripDomain(originLoginEmail), ContactMessageAdapter.stripDomain(newLoginEmail));
						
						//rebuild the vault name with the new recipient
						ArrayList emailIds = SyncUtils.extractField(getRecipientsOfVf(vfname, owner, isFormal, db), "RECIPIENT");
						// Owner and old address are dropped and the new address added, so the hash
						// covers the non-owner members; each remove drops only the first match.
						emailIds.remove(owner);
						emailIds.remove(originLoginEmail);
						emailIds.add(newLoginEmail);
						String newVfName = DatabaseHelper.buildHashedName(owner, emailIds, isFormal);
						ContentValues newVf = new ContentValues();
						newVf.put("VFNAME", newVfName);
						newVf.put("DISPLAYNAME", displayName);
						// VFTABLE, VFRECIPIENTTABLE and QCONTENTTABLE are all matched by the old
						// name and owner, so the three renames must use the same vfname read
						// above.
						db.update("VFTABLE", newVf, "VFNAME=? AND OWNER=?", new String[]{vfname, owner});
						
						ContentValues vfUpdateV = new ContentValues(); 
						vfUpdateV.put("VFNAME", newVfName);
						db.update("VFRECIPIENTTABLE", vfUpdateV, "VFNAME=? AND OWNER=?", new String[]{vfname, owner});
						db.update("QCONTENTTABLE", vfUpdateV, "VFNAME=? AND OWNER=?", new String[]{vfname, owner});
					}
					subCursor.close();
				}while(cursor.moveToNext());
			}
			cursor.close();
			ContentValues newValue = new ContentValues();
			newValue.put("RECIPIENT", newLoginEmail);
			db.update("VFRECIPIENTTABLE", newValue, "RECIPIENT=?", new String[]{originLoginEmail});
			db.close();
		}
		return exist;
	}
	
	public int getDataClusterId(String emailId, int centerId)
	{
		int dgroupId = -1;
		SQLiteDatabase db = getReadableDatabase();
		// Returns the cluster of the user's row for this center, -1 when none exists.
		Cursor cursor = db.query("USERTODATACENTERTABLE", new String[]{"DATACENTERID", "DATACLUSTERID"}, "EMAILID=" + escape(emailId) + " and DATACENTERID=" + centerId, null, null, null, null);
		if(cursor.moveToFirst())
		{
			dgroupId = cursor.getInt(cursor.getColumnIndex("DATACLUSTERID"));
		}
		cursor.close();
		db.close();
		return dgroupId;
	}
	
	/**
	 * Map-driven form of insertContent; conditionKeys pick the existing row, with values from
	 * contentMap. On a hit only the auto id is touched, and a status-0 row moves to status 2 with
	 * it. On a miss every map entry is inserted as a String, and contents owned by the current
	 * user get their view-record rows. Returns a CacheEntry with QCONTENTID and whether the row
	 * existed.
	 */
	public CacheEntry insertOrUpdateContentMap(HashMap contentMap, ArrayList conditionKeys)
	{
		long timestamp = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID", "QSHARESTATUS"}, DatabaseHelper.buildAndClause(conditionKeys), DatabaseHelper.mapValuesByKeys(contentMap, conditionKeys), null,  null, null);
		boolean exist = false;
		if(cursor.moveToFirst())
		{
			exist = true;
			timestamp = cursor.getLong(cursor.getColumnIndex("QCONTENTID"));
			int shareV = cursor.getInt(cursor.getColumnIndex("QSHARESTATUS"));
			ContentValues values = new ContentValues();
			// QCONTENTAUTOID must parse as an integer. Example: "12" on a status-0 row stores 12
			// and status 2; "-1" updates nothing.
			if(contentMap.containsKey("QCONTENTAUTOID") && Integer.valueOf((String)contentMap.get("QCONTENTAUTOID")).intValue()>0)
			{
				values.put("QCONTENTAUTOID", Integer.valueOf((String)contentMap.get("QCONTENTAUTOID")));
				if(shareV==0)
				{
					values.put("QSHARESTATUS", Integer.valueOf(2));
				}
			}
			if(values.size()>0)
				db.update("QCONTENTTABLE", values, "QCONTENTID="+timestamp, new String[0]);
		}
		cursor.close();
		try
		{
			if(!exist)
			{
				ContentValues values = new ContentValues();
				Iterator iter = contentMap.keySet().iterator();
				while(iter.hasNext())
				{
					String key = (String)iter.next();
					values.put(key, (String) contentMap.get(key));
				}
				timestamp = db.insert("QCONTENTTABLE", null, values);
				// CONTENTOWNER must be present in the map when a new row is inserted, since it is
				// compared with the current user.
				if(timestamp>0 && ((String)contentMap.get("CONTENTOWNER")).equals(AppState.getInstance().getEmailId()))
				{
					copyRecipientsToViewRecords(Long.valueOf(timestamp), (String)contentMap.get("VFNAME"), (String)contentMap.get("OWNER"), db);
				}
			}
		} 
		finally 
		{
			db.close();
		}
		return new CacheEntry(this, timestamp, exist);
	}
	
	public String getInviteMessage(String loginEmail)
	{
		String message = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns the stored INVITEMSG, "" for an unknown login. The value is Base64 when written
		// by shareVfWithRecipients or upsertUserWithType, and verbatim when written by upsertUser.
		Cursor cursor = db.rawQuery("SELECT * FROM USERTABLE WHERE LOGINEMAIL=" + escape(loginEmail), null);
		if(cursor.moveToFirst())
		{
			message = cursor.getString(cursor.getColumnIndex("INVITEMSG"));
		}
		cursor.close();
		db.close();
		return message;
	}
	
	public String findLoginByEmailId(String emailId, SQLiteDatabase db)
	{
		String login = null;
		// Uses the caller's db and leaves it open; returns null when no user has this email id.
		Cursor cursor = db.query("USERTABLE", new String[]{"LOGINEMAIL"}, "EMAILID=?", new String[]{emailId}, null, null, null);
		if(cursor.moveToFirst())
		{
			login = cursor.getString(cursor.getColumnIndex("LOGINEMAIL"));
		}
		cursor.close();
		return login;
	}
	
	public String getNoteDate(String[] note)
	{
		String date = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns "" when the note is not found.
		Cursor cursor = db.query("QNOTETABLE", new String[]{"NOTEDATE"}, "QNOTEID=? AND NOTESOURCE=?", new String[]{note[RecordField.ID.getIndex()], note[RecordField.SOURCE.getIndex()]}, null, null, null);
		if(cursor.moveToFirst())
		{
			date = cursor.getString(cursor.getColumnIndex("NOTEDATE"));
		}
		cursor.close();
		db.close();
		return date;
	}
	
	public ArrayList getUsersByTypeGroups()
	{
		ArrayList userGroups = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		
		// Five groups of contacts, excluding the current user, each ordered by LOGINEMAIL. Group i
		// holds users of type useTypes[i] or reallyUseTypes[i]: types 0 or 4, then 5, then 2 or 3,
		// then 1, then 6. Every entry reports USERTYPEBEFORE -1.
		String[] useTypes = 
				{String.valueOf(0), String.valueOf(5), String.valueOf(2), String.valueOf(1), String.valueOf(6)};
		String[] reallyUseTypes = 
				{String.valueOf(4), String.valueOf(5), String.valueOf(3), String.valueOf(1), String.valueOf(6)};
		
		for(int i=0; i<useTypes.length; i++)
		{
			ArrayList item = new ArrayList();
			String constraintStr = "EMAILID!=? AND (USERTYPE=? OR USERTYPE=?)";
			
			String constraintValues[] = new String[] {AppState.getInstance().getEmailId(), useTypes[i], reallyUseTypes[i]};
			Cursor cursor = db.query("USERTABLE", new String[]{"LOGINEMAIL", "USERTYPE", "USERDISPLAYNAME", "CONTACTSOURCETYPE"}, 
					constraintStr, constraintValues, null, null, "LOGINEMAIL");
			if(cursor.moveToFirst())
			{
				do
				{
					HashMap one = new HashMap();
					one.put("LOGINEMAIL", cursor.getString(cursor.getColumnIndex("LOGINEMAIL")));
					one.put("USERNAME", cursor.getString(cursor.getColumnIndex("LOGINEMAIL")));
					one.put("USERDISPLAYNAME", cursor.getString(cursor.getColumnIndex("USERDISPLAYNAME")));
					one.put("USERTYPEAFTER", cursor.getString(cursor.getColumnIndex("USERTYPE")));
					one.put("USERTYPEBEFORE", String.valueOf(-1));
					one.put("CONTACTSOURCETYPE", cursor.getString(cursor.getColumnIndex("CONTACTSOURCETYPE")));
					item.add(one);
				}while(cursor.moveToNext());
			}
			cursor.close();
			userGroups.add(item);
		}
		db.close();
		return userGroups;
	}
	
	public ArrayList getLoginEmailsByType(int type)
	{
		SQLiteDatabase db = getReadableDatabase();
		ArrayList list = new ArrayList();
		// Contacts of exactly one type, excluding the current user, ordered by LOGINEMAIL.
		Cursor cursor = db.query("USERTABLE", new String[]{"LOGINEMAIL"}, "EMAILID!=? AND USERTYPE=?", new String[]{AppState.getInstance().getEmailId(), String.valueOf(type)}, null, null, "LOGINEMAIL");
		if(cursor!=null)
		{
			if(cursor.moveToFirst())
			{
				do
				{
					HashMap one = new HashMap();
					one.put("LOGINEMAIL", cursor.getString(cursor.getColumnIndex("LOGINEMAIL")));
					list.add(one);
				}while(cursor.moveToNext());
			}
			cursor.close();
		}
		db.close();
		return list;
	}
	
	public void updateContentStatus(long id, int status)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			// Share status values read elsewhere here include 0 for pending upload, 1 for
			// downloadable and 2 once a server auto id arrived.
			values.put("QSHARESTATUS", Integer.valueOf(status));
			db.update("QCONTENTTABLE", values, "QCONTENTID="+id, null);
			db.close();
		}
	}	
	
	/**
	 * A non-empty QDOWNLOADLINK with QDLDCINDEX other than -1 lets a status-0 row show up in
	 * getPendingUploads, while an empty link keeps it in getDownloadLinkContents.
	 */
	public void updateDownloadLink(Integer contentId, String link, Integer datacenter)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("QDOWNLOADLINK", link);
		values.put("QDLDCINDEX", datacenter);
		db.update("QCONTENTTABLE", values, "QCONTENTID=" + contentId, new String[0]);
		db.close();
	}
	
	public void deleteContentById(Long contentId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("QCONTENTTABLE", "QCONTENTID=" + contentId, null);
		db.close();
	}
	
	public void updateFilePortPath(Long contentId, String path)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("QFILEPORTPATH", path);
		db.update("QCONTENTTABLE", values, "QCONTENTID=" + contentId, new String[0]);
		db.close();
	}
	
	public void markChannelSynced(String channelId, String autoId, SQLiteDatabase db)
	{
		ContentValues values = new ContentValues();
		values.put("BICCHNAUTOID", autoId);
		values.put("BICCHNSYNCSTATUS", Integer.valueOf(2));
		// Sync status 2 takes the row out of getUnsyncedChannels, which selects status 0. Uses the
		// caller's db and leaves it open.
		db.update("BICDROIDCHANNELTABLE", values, "BICCHNID=?", new String[]{channelId});
	}
	
	public void updateMaxTextAutoId(String vfName, String owner, Integer autoId)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query("VFTABLE", new String[]{"MAXTEXTAUTOID"}, "VFNAME=? AND OWNER=?", new String[]{vfName, owner}, null, null, null);
		if(cursor.moveToFirst())
		{
			int oldAutoId = cursor.getInt(cursor.getColumnIndex("MAXTEXTAUTOID"));
			// Only raises MAXTEXTAUTOID: 30 after a stored 25 is written, 20 is ignored.
			// getVfsByDataCenter reports the stored value.
			if(autoId.intValue()>oldAutoId)
			{
				ContentValues values = new ContentValues();
				values.put("MAXTEXTAUTOID", autoId);
				db.update("VFTABLE", values, "VFNAME=? AND OWNER=?", new String[]{vfName, owner});
			}
		}
		cursor.close();
		db.close();
	}
	
	public void updateVfDisplayName(String vfOwner, String newVfName, String displayName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("VFNAME", newVfName);
			values.put("OWNER", vfOwner);
			values.put("ISFORMAL", Boolean.valueOf(false));
			values.put("DISPLAYNAME", displayName);
			// The row is found by newVfName and owner, so only a vf already carrying that name is
			// touched. ISFORMAL is written as false, which ContentValues stores as 0.
			db.update("VFTABLE", values, "VFNAME=" + escape(newVfName) + " AND OWNER=" + escape(vfOwner), null);
			db.close();
		}
	}
	
	//counts contents per type; the last slot flags types with unread contents
	public int[] countContents(String vfName, String owner)
	{
		SQLiteDatabase db = getReadableDatabase();
		String username = AppState.getInstance().getEmailId();
		// Slots 0 to 3 count contents of types 0, 1, 2 and 4. Slot 4 is a bit mask of those types
		// holding content by others the user has not viewed: 1 for type 0, 2 for type 1, 4 for
		// type 2, 8 for type 4. Example: unviewed type-1 and type-4 items give 10.
		int[] counts = new int[5];
		counts[4] = 0;
		counts[3] = 0;
		counts[2] = 0;
		counts[1] = 0;
		counts[0] = 0;
		if(db!=null)
		{
			String where = " FROM QCONTENTTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner);
			// QCONTENTTYPE is compared with quoted digits; the integer column's affinity makes '0'
			// match 0.
			Cursor cursor = db.rawQuery("SELECT COUNT(QCONTENTTYPE)" + where + " AND QCONTENTTYPE='0'", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					counts[0] = cursor.getInt(0);
				}
				cursor.close();
			}
			cursor = db.rawQuery("SELECT COUNT(QCONTENTTYPE)" + where + " AND QCONTENTTYPE='1'", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					counts[1] = cursor.getInt(0);
				}
				cursor.close();
			}
			cursor = db.rawQuery("SELECT COUNT(QCONTENTTYPE)" + where + " AND QCONTENTTYPE='2'", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					counts[2] = cursor.getInt(0);
				}
				cursor.close();
			}
			cursor = db.rawQuery("SELECT COUNT(QCONTENTTYPE)" + where + " AND QCONTENTTYPE='4'", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					counts[3] = cursor.getInt(0);
				}
				cursor.close();
			}
			// Unviewed means content in this VFNAME posted by someone else with either no view row
			// for the user, or a server record equal to one of the two literal texts listed and a
			// local record equal to the literal text or NULL.
			cursor = db.rawQuery("SELECT QCONTENTTYPE FROM (SELECT QCONTENTID,QCONTENTTYPE FROM QCONTENTTABLE WHERE VFNAME="
					+ escape(vfName) + " AND CONTENTOWNER<>" + escape(username)
					+ ") QCONTENTTABLENAME LEFT JOIN (SELECT QCONTENTID,QVIEWRECORD,QSERVERVIEWRECORD FROM QCONTENTVIEWRECORDTABLE WHERE RECIPIENT="
					+ escape(username)
					+ ") QCONTENTVIEWRECORDTABLENAME ON QCONTENTTABLENAME.QCONTENTID=QCONTENTVIEWRECORDTABLENAME.QCONTENTID WHERE (QCONTENTVIEWRECORDTABLENAME.QSERVERVIEWRECORD IS NULL OR QCONTENTVIEWRECORDTABLENAME.QSERVERVIEWRECORD='0|0|' OR QCONTENTVIEWRECORDTABLENAME.QSERVERVIEWRECORD='-1|0|') AND (QCONTENTVIEWRECORDTABLENAME.QVIEWRECORD='0|0|' OR QCONTENTVIEWRECORDTABLENAME.QVIEWRECORD IS NULL)",
					null);
			// notFlagged, indexed by the content type itself, keeps each type's bit from being
			// added twice when several rows share it.
			boolean[] notFlagged = {true, true, true, true, true};
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						int type = cursor.getInt(cursor.getColumnIndex("QCONTENTTYPE"));
						if(notFlagged[type])
						{
							if(type==0)
							{
								counts[4] += 1;
								notFlagged[0] = false;
							}
							else if(type==1)
							{
								counts[4] += 2;
								notFlagged[1] = false;
							}
							else if(type==2)
							{
								counts[4] += 4;
								notFlagged[2] = false;
							}
							else if(type==4)
							{
								counts[4] += 8;
								notFlagged[4] = false;
							}
						}
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		return counts;
	}
	
	public Long getMaxNoteId(String asm, SQLiteDatabase db)
	{	
		// Returns MAX(QNOTEID) for one NOTESOURCE; callers add 1 to get the next id. Closes the db
		// only when it opened it here.
		Long maxId = 0L;
		boolean external = false;
		if(db==null)
		{
			db = getReadableDatabase();
			external = true;
		}
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT MAX(QNOTEID) FROM QNOTETABLE WHERE NOTESOURCE=?", new String[]{asm});
			if(cursor.moveToFirst())
			{
				maxId = cursor.getLong(0);
			}
			cursor.close();
			if(external)
				db.close();
		}
		return maxId;
	}
	
	public ArrayList getUnsyncedChannels()
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Sync status 0 is what insertChannel writes for messages created on this device.
		Cursor cursor = db.query("BICDROIDCHANNELTABLE", new String[]{"BICCHNID", "BICCHNMESSAGE", "BICCHNTIMESTAMP"}, "BICCHNSYNCSTATUS=0", null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("BICCHNID", cursor.getString(cursor.getColumnIndex("BICCHNID")));
				one.put("BICCHNMESSAGE", cursor.getString(cursor.getColumnIndex("BICCHNMESSAGE")));
				one.put("BICCHNTIMESTAMP", cursor.getString(cursor.getColumnIndex("BICCHNTIMESTAMP")));
				list.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public ArrayList getHomeDataCenter(String emailId)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Returns [centerId, clusterId] from the user's first home-center row, or an empty list
		// when none exists.
		Cursor cursor = db.query("USERTODATACENTERTABLE", new String[]{"DATACENTERID", "DATACLUSTERID"}, "EMAILID=" + escape(emailId) + " and ISHOMECENTER=1", null, null, null, null);
		if(cursor.moveToFirst())
		{
			Integer centerId = cursor.getInt(cursor.getColumnIndex("DATACENTERID"));
			Integer clusterId = cursor.getInt(cursor.getColumnIndex("DATACLUSTERID"));
			list.add(centerId);
			list.add(clusterId);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public ArrayList getOwnContents(String vfName, String owner)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Contents in a vf that the current user posted, as maps of id, type, name and path.
		Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID", "QCONTENTTYPE", "QCONTENTNAME", "QPATH"},
				"VFNAME=? AND OWNER=? AND CONTENTOWNER=?", new String[]{vfName, owner, AppState.getInstance().getEmailId()}, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("QCONTENTID", cursor.getString(cursor.getColumnIndex("QCONTENTID")));
				one.put("QCONTENTTYPE", cursor.getString(cursor.getColumnIndex("QCONTENTTYPE")));
				one.put("QCONTENTNAME", cursor.getString(cursor.getColumnIndex("QCONTENTNAME")));
				one.put("QPATH", cursor.getString(cursor.getColumnIndex("QPATH")));
				list.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public ArrayList getRecipientColors(String vfName, String owner, SQLiteDatabase db)
	{
		ArrayList colors = new ArrayList();
		boolean dbProvided = false;
		if(db==null)
		{
			db = getReadableDatabase();
		}
		else
		{
			dbProvided = true;
		}
		if(db!=null)
		{
			// Returns [RECIPIENTCOLOR, ACCEPTANCE] pairs ordered by color text rather than by
			// recipient. Closes the db only when it opened it here.
			String query = "SELECT RECIPIENTCOLOR, ACCEPTANCE FROM VFRECIPIENTTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner) + " ORDER BY RECIPIENTCOLOR";
			Cursor cursor = db.rawQuery(query, null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						colors.add(new String[]{cursor.getString(cursor.getColumnIndex("RECIPIENTCOLOR")), cursor.getString(cursor.getColumnIndex("ACCEPTANCE"))});
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			if(!dbProvided)db.close();
		}
		return colors;
	}
	
	public ArrayList getEmailIds(ArrayList loginNames)
	{
		ArrayList contactNames = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		for(int i=0; i<loginNames.size(); i++)
		{
			// Unknown logins and null email ids are skipped, so the result can be shorter than
			// loginNames and positions need not line up.
			Cursor cursor = db.query("USERTABLE", new String[]{"EMAILID"}, "LOGINEMAIL=?", new String[]{(String)loginNames.get(i)}, null, null, null);
			if(cursor.moveToFirst())
			{
				String contact = cursor.getString(cursor.getColumnIndex("EMAILID"));
				if(contact!=null)
					contactNames.add(contact);
			}
			cursor.close();
		}
		db.close();
		return contactNames;
	}
	
	public void updateContentPath(Long contentId, String path)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("QPATH", path);
			db.update("QCONTENTTABLE", values, "QCONTENTID=" + contentId, null);
			db.close();
		}
	}
	
	public int[] countChannels(int signFilter)
	{
		// counts[4] becomes 4 when any unread message with source sign signFilter exists in the
		// current locale. counts[2] counts every message with that sign and locale plus, when
		// signFilter is -1, every sign-1 message in any language. Example: 3 system messages in
		// the locale and 2 of the user's own give 5. Other slots stay 0.
		int[] counts = new int[5];
		counts[4] = 0;
		counts[3] = 0;
		counts[2] = 0;
		counts[1] = 0;
		counts[0] = 0;
		
		SQLiteDatabase db = getReadableDatabase();
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT COUNT(BICCHNID)  FROM BICDROIDCHANNELTABLE WHERE BICCHNSOURCESIGN=" + signFilter + " and BICCHNLANGUAGE='" + Locale.getDefault().toString() + "' and BICCHNVIEWSTATUS=0", null);
			
			int temp;
			if(cursor!=null)
			{
				temp = cursor.moveToFirst() ? cursor.getInt(0) : 0;
				cursor.close();
			}
			else
			{
				temp = 0;
			}
			
			if(temp>0)
				counts[4] = 4;
			
			String query = " ( BICCHNSOURCESIGN=" + signFilter + " and BICCHNLANGUAGE='" + Locale.getDefault().toString() + "') ";
			if(signFilter==-1)
				query += " OR BICCHNSOURCESIGN=1";
			
			cursor = db.rawQuery("SELECT COUNT(BICCHNID) FROM BICDROIDCHANNELTABLE WHERE " + query, null);
			if(cursor.moveToFirst())
			{
				counts[2] = cursor.getInt(0);
			}
			cursor.close();
			
			db.close();
		}
		return counts;
	}
	
	//for the email association
	public String findEmailByHash(String hash)
	{
		String emailId = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if(db!=null)
		{
			// Reverse lookup through EMAILIDHASH, the md5 of the email id stored with each user
			// row.
			Cursor cursor = db.query("USERTABLE", new String[]{"EMAILID"}, "EMAILIDHASH=?", new String[]{hash}, null, null, null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					emailId = cursor.getString(cursor.getColumnIndex("EMAILID"));
				}
				cursor.close();
			}
			db.close();
		}
		return emailId;
	}
	
	public ArrayList getInvitedUsers()
	{
		// Type-3 users with their invite fields. The check runs after each add and breaks once
		// count exceeds 20; count is 0 on the first row and 21 on the twenty-second, so at most 22
		// rows come back.
		final int MAXIMUM_INVITE_USERCOUNT = 20;
		ArrayList unregisteredUsers = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query("USERTABLE", new String[]{"LOGINEMAIL", "INVITEMSG", "MSGLANGUAGE", "USERDISPLAYNAME", "CONTACTSOURCETYPE"}, 
				"USERTYPE=3", null, null, null, null);
		if(cursor.moveToFirst())
		{
			int count = 0;
			do
			{
				HashMap one = new HashMap();
				one.put("LOGINEMAIL", cursor.getString(cursor.getColumnIndex("LOGINEMAIL")));
				one.put("USERDISPLAYNAME", cursor.getString(cursor.getColumnIndex("USERDISPLAYNAME")));
				one.put("INVITEMSG", cursor.getString(cursor.getColumnIndex("INVITEMSG")));
				one.put("MSGLANGUAGE", cursor.getString(cursor.getColumnIndex("MSGLANGUAGE")));
				one.put("CONTACTSOURCETYPE", cursor.getString(cursor.getColumnIndex("CONTACTSOURCETYPE")));
				unregisteredUsers.add(one);
				if(count>MAXIMUM_INVITE_USERCOUNT) break;
				else count+=1;
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return unregisteredUsers;
	}
	
	public ArrayList getNewsChannelPage(int page)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Source-sign-0 messages in the current locale, 100 per page by newest timestamp, put into
		// the list oldest first within the page. Each becomes a type-2 UploadRecord whose content
		// and local id are both the channel id, with a fixed sender address, the (-1, -1) setting
		// and no replies.
		Cursor cursor = db.rawQuery("SELECT * FROM BICDROIDCHANNELTABLE WHERE BICCHNSOURCESIGN=0 and BICCHNLANGUAGE='"
				+ Locale.getDefault().toString() + "'  ORDER BY BICCHNTIMESTAMP DESC  LIMIT 100 OFFSET " + page * 100, null);
		CountSizePair setting = new CountSizePair(-1, -1L);
		ArrayList replyIds = new ArrayList();
		if(cursor.moveToLast())
		{
			do
			{
				long id = cursor.getLong(cursor.getColumnIndex("BICCHNID"));
				long autoId = cursor.getLong(cursor.getColumnIndex("BICCHNAUTOID"));
				String timestamp = cursor.getString(cursor.getColumnIndex("BICCHNTIMESTAMP"));
				String message = cursor.getString(cursor.getColumnIndex("BICCHNMESSAGE"));
				int viewStatus = cursor.getInt(cursor.getColumnIndex("BICCHNVIEWSTATUS"));
				CountSizeTotal record = new CountSizeTotal(0, 0L);
				if(viewStatus==1)
				{
					// A message already viewed reports an own view count of 1, an unviewed one 0.
					record.count = record.count.intValue() + 1;
				}
				list.add(new UploadRecord(Long.valueOf(id), Long.valueOf(autoId), Long.valueOf(id), "news@mail.example", Integer.valueOf(2), message, timestamp, "news@mail.example", "", "",
						setting, new HashMap(), record, replyIds, Integer.valueOf(2)));
			}while(cursor.moveToPrevious());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public void updateContentName(Long contentId, String contentName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			values.put("QCONTENTNAME", contentName);
			db.update("QCONTENTTABLE", values, "QCONTENTID=" + contentId, null);
			db.close();
		}
	}
	
	public void upsertDataCenters(ArrayList records)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// records must hold exactly three index-aligned lists: web links, secure web links and
		// email links. Entry i becomes DATACENTERID i with the current time in milliseconds, the
		// stamp getDataCenterLinks ages. Any other size only closes the db.
		if(records.size()==3)
		{
			ArrayList weblink = (ArrayList)records.get(0);
			ArrayList secureweblink = (ArrayList)records.get(1);
			ArrayList emaillink = (ArrayList)records.get(2);
			for(Integer i=0; i.intValue()<weblink.size(); i=i.intValue()+1)
			{
				Cursor cursor = db.query("DATACENTERTABLE", new String[]{"DATACENTERID"}, "DATACENTERID=" + i, null, null, null, null);
				if(cursor.moveToFirst())
				{
					long timestamp = System.currentTimeMillis();
					ContentValues values = new ContentValues();
					values.put("DCWEBLINK", (String)weblink.get(i.intValue()));
					values.put("DCSECUREWEBLINK", (String)secureweblink.get(i.intValue()));
					values.put("DCWEBLINKTIMESTAMP", Long.valueOf(timestamp));
					values.put("DCEMAILWEBLINK", (String)emaillink.get(i.intValue()));
					db.update("DATACENTERTABLE", values, "DATACENTERID = " + i, new String[0]);
				}
				else
				{
					long timestamp = System.currentTimeMillis();
					ContentValues values = new ContentValues();
					values.put("DATACENTERID", i);
					values.put("DCWEBLINK", (String)weblink.get(i.intValue()));
					values.put("DCSECUREWEBLINK", (String)secureweblink.get(i.intValue()));
					values.put("DCWEBLINKTIMESTAMP", Long.valueOf(timestamp));
					values.put("DCEMAILWEBLINK", (String)emaillink.get(i.intValue()));
					db.insert("DATACENTERTABLE", null, values);
				}
				cursor.close();
			}
			db.close();
		}
		else
		{
			db.close();
		}
	}
	
	//this method does not check user legislation
	public byte[] getVfKey(String vfName, String ownerHash)
	{
		// Resolves the owner's email id from its hash, then reads the key. Returns null when the
		// hash is unknown and an empty array when no vf row matches.
		byte[] key = null;
		String owner = findEmailByHash(ownerHash);
		if(owner!=null)
		{
			key = getAesKey(vfName, owner);
		}
		return key;
	}
	
	public ArrayList getUserDataCenters()
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// One entry per data-center row of each type-4 user.
		String query = "SELECT USERTABLE.LOGINEMAIL, USERTABLE.EMAILID, USERTODATACENTERTABLE.DATACENTERID, USERTODATACENTERTABLE.DATACLUSTERID FROM USERTABLE JOIN USERTODATACENTERTABLE ON USERTABLE.EMAILID=USERTODATACENTERTABLE.EMAILID WHERE USERTABLE.USERTYPE=4";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("LOGINEMAIL", cursor.getString(0));
				one.put("EMAILID", cursor.getString(1));
				one.put("DATACENTERID", cursor.getString(2));
				one.put("DATACLUSTERID", cursor.getString(3));
				list.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public ArrayList getSystemChannelPage(int page)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Sign -1 messages in the current locale plus every sign-1 message in any language, paged
		// like getNewsChannelPage. Sign-1 rows are the ones insertChannel writes for autoId "-1";
		// they are attributed to the logged-in user, with buildKey() as asm, and all others to a
		// fixed team address.
		Cursor cursor = db.rawQuery("SELECT * FROM BICDROIDCHANNELTABLE WHERE (BICCHNSOURCESIGN=-1 and BICCHNLANGUAGE='"
				+ Locale.getDefault().toString()
				+ "')  OR BICCHNSOURCESIGN=1 ORDER BY BICCHNTIMESTAMP DESC  LIMIT 100 OFFSET " + page * 100, null);
		CountSizePair setting = new CountSizePair(-1, -1L);
		ArrayList replyIds = new ArrayList();
		if(cursor.moveToLast())
		{
			do
			{
				long id = cursor.getLong(cursor.getColumnIndex("BICCHNID"));
				long autoId = cursor.getLong(cursor.getColumnIndex("BICCHNAUTOID"));
				String timestamp = cursor.getString(cursor.getColumnIndex("BICCHNTIMESTAMP"));
				String message = cursor.getString(cursor.getColumnIndex("BICCHNMESSAGE"));
				int viewStatus = cursor.getInt(cursor.getColumnIndex("BICCHNVIEWSTATUS"));
				CountSizeTotal record = new CountSizeTotal(0, 0L);
				if(viewStatus==1)
				{
					record.count = record.count.intValue() + 1;
				}
				String asm = "team@mail.example";
				String contentOwner;
				//messages written by this user
				if(cursor.getInt(cursor.getColumnIndex("BICCHNSOURCESIGN"))==1)
				{
					contentOwner = AppState.getInstance().getLoginEmail();
					asm = AppState.getInstance().buildKey();
				}
				else
				{
					contentOwner = "team@mail.example";
				}
				cursor.getInt(cursor.getColumnIndex("BICCHNSYNCSTATUS"));
				list.add(new UploadRecord(Long.valueOf(id), Long.valueOf(autoId), Long.valueOf(id), asm, Integer.valueOf(2), message,
						timestamp, contentOwner, "", "", setting, new HashMap(), record, replyIds, Integer.valueOf(2)));
			}while(cursor.moveToPrevious());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	//Collects contents of this owner that are recent or not yet fully viewed
	public ArrayList getUnreadContents(String ownerHash)
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// The first pass covers contents the user posted in this owner's vfs. A content shared
		// within the last 7 days is reported. An older one is reported only if some other
		// recipient's server record has a count of 0 or less. Each hit is reported by QLOCALID and
		// QSOURCEMEMO.
		String query = "SELECT QCONTENTTABLE.QCONTENTID, QCONTENTTABLE.QLOCALID, QCONTENTTABLE.QSOURCEMEMO, julianday(QCONTENTTABLE.QSHARETIME) FROM QCONTENTTABLE WHERE OWNER=? AND CONTENTOWNER=?";

		Cursor cursor = db.rawQuery(query, new String[]{ownerHash, AppState.getInstance().getEmailId()});
		// Today's Julian day number from the platform Time class, compared with SQLite's
		// fractional julianday of QSHARETIME; a difference of at most 7.0 counts as recent.
		int now = Time.getJulianDay(System.currentTimeMillis(), new Time().gmtoff);
		if(cursor.moveToFirst())
		{
			do
			{
				double age = cursor.getDouble(3);
				long id = cursor.getLong(0);
				
				boolean isUnread;
				if(now-age<=7.0)
					isUnread = true;
				else
				{
					//check view times
					Cursor subCursor = db.query("QCONTENTVIEWRECORDTABLE", new String[]{"QSERVERVIEWRECORD"}, "QCONTENTID=" + id + " AND RECIPIENT!=?", new String[]{AppState.getInstance().getEmailId()}, null, null, null);
					// isUnread starts false, and the loop stops at the first recipient whose count
					// is 0 or less; with no other recipients the older content is not reported.
					if(subCursor.moveToFirst())
					{
						isUnread = false;
						while(!subCursor.isAfterLast() && !isUnread)
						{
							String serverViewRecord = subCursor.getString(subCursor.getColumnIndex("QSERVERVIEWRECORD"));
							try 
							{
								if(new CountSizeTotal(serverViewRecord).count.intValue()<=0)
								{
									isUnread = true;
								}
							} catch (DataFormatException e) {}
							subCursor.moveToNext();
						}
					}
					else
					{
						isUnread = false;
					}
					subCursor.close();
				}
				if(isUnread)
				{
					HashMap one = new HashMap();
					one.put("QLOCALID", cursor.getString(1));
					one.put("QSOURCEMEMO", cursor.getString(2));
					list.add(one);
				}
			}while(cursor.moveToNext());
		}
		cursor.close();
		
		// The second pass covers contents others posted in this owner's vfs, judged against the
		// count in their QSETTINGS pair and the user's own view row; a content with no view row
		// counts as unread.
		cursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID", "QLOCALID", "QSOURCEMEMO", "QSETTINGS"}, "OWNER=? AND CONTENTOWNER!=?", new String[]{ownerHash, AppState.getInstance().getEmailId()}, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{	
				String contents = cursor.getString(cursor.getColumnIndex("QSETTINGS"));
				boolean isUnread = false;
				try
				{
					CountSizePair cp = new CountSizePair(contents);
					int id = cursor.getInt(cursor.getColumnIndex("QCONTENTID"));
					Cursor subCursor = db.query("QCONTENTVIEWRECORDTABLE", new String[]{"QSERVERVIEWRECORD", "QVIEWRECORD"}, "QCONTENTID=" + id + " AND RECIPIENT=?", new String[]{AppState.getInstance().getEmailId()}, null, null, null);
					if(subCursor.moveToFirst())
					{
						String inLocal = subCursor.getString(subCursor.getColumnIndex("QVIEWRECORD"));
						String onServer = subCursor.getString(subCursor.getColumnIndex("QSERVERVIEWRECORD"));
						CountSizeTotal countContentV = new CountSizeTotal(inLocal);
						CountSizeTotal onServerV = new CountSizeTotal(onServer);
						// Read requires the setting count to be 0 or less, or the local or server
						// count to reach it, and at least one of the two counts non-zero. Example:
						// setting 3, local 1, server 2 gives unread; local 3 gives read; setting 0
						// with both counts 0 gives unread.
						if((cp.count.intValue()<=0 || countContentV.count.intValue()>=cp.count.intValue() || onServerV.count.intValue()>=cp.count.intValue())
								&& (countContentV.count.intValue()!=0 || onServerV.count.intValue()!=0))
							isUnread = false;
						else
							isUnread = true;
					}
					else
					{
						isUnread = true;
					}
					subCursor.close();
				}catch(DataFormatException e){}
				if(isUnread)
				{
					HashMap one = new HashMap();
					one.put("QLOCALID", cursor.getString(cursor.getColumnIndex("QLOCALID")));
					one.put("QSOURCEMEMO", cursor.getString(cursor.getColumnIndex("QSOURCEMEMO")));
					list.add(one);
				}
				
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public ArrayList getContentSources(ArrayList contentIds)
	{
		ArrayList sources = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		for(Object contentId : contentIds)
		{
			// Each id must be an Integer; ids without a row are skipped, so results need not line
			// up with contentIds.
			Cursor cursor = db.query("QCONTENTTABLE", new String[]{"QSOURCEMEMO", "QLOCALID"}, "QCONTENTID=" + (Integer)contentId, null, null, null, null);
			if(cursor.moveToFirst())
			{
				sources.add(new String[]{cursor.getString(cursor.getColumnIndex("QLOCALID")), cursor.getString(cursor.getColumnIndex("QSOURCEMEMO"))});
			}
			cursor.close();
		}
		db.close();
		return sources;
	}
	
	public void deleteNote(Long noteId, String asm)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			// Removes the row outright, whereas markNoteDeleted only sets status 3.
			db.delete("QNOTETABLE", "QNOTEID = " + noteId + " AND NOTESOURCE=?", new String[]{asm});
			db.close();
		}
	}
	
	public byte[] getAesKey(String vfName, String owner)
	{
		// Returns AESENCKEY of the matching vf row, or an empty array when no row matches. The
		// database opened here is left open.
		byte[] key = new byte[0];
		SQLiteDatabase db = this.getReadableDatabase();
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT AESENCKEY FROM VFTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner), null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					key = cursor.getBlob(cursor.getColumnIndex("AESENCKEY"));
				}
				cursor.close();
			}
		}
		return key;
	}
	
	//for upload
	public ArrayList getContentViewBuffers(String ownerEmailId)
	{
		ArrayList buffers = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Pending view increments with their content's QLOCALID and QSOURCEMEMO, for contents in
		// vfs owned by ownerEmailId. The returned buffer id is what deleteViewRecordBuffer takes.
		String sql = "SELECT QCONTENTTABLE.QLOCALID, QCONTENTTABLE.QSOURCEMEMO, QCONTENTVIEWRECORDBUFFERTABLE.QCONTENTVIEWRECORDBUFFERID, QCONTENTVIEWRECORDBUFFERTABLE.QVIEWRECORD FROM QCONTENTVIEWRECORDBUFFERTABLE JOIN QCONTENTTABLE ON QCONTENTTABLE.QCONTENTID=QCONTENTVIEWRECORDBUFFERTABLE.QCONTENTID WHERE QCONTENTTABLE.OWNER="
				+ escape(ownerEmailId);
		
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("QLOCALID", cursor.getString(0));
				one.put("QSOURCEMEMO", cursor.getString(1));
				one.put("QCONTENTVIEWRECORDBUFFERID", cursor.getString(2));
				one.put("QVIEWRECORD", cursor.getString(3));
				buffers.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return buffers;
	}
	
	public HashMap getOwnersByDataCenter(int centerId)
	{
		// Maps each vf owner whose home center is centerId to its cluster id; owners with several
		// vfs collapse into one key. The database opened here is left open.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT VFTABLE.OWNER, USERTODATACENTERTABLE.DATACLUSTERID FROM VFTABLE JOIN USERTODATACENTERTABLE ON VFTABLE.OWNER=USERTODATACENTERTABLE.EMAILID WHERE USERTODATACENTERTABLE.DATACENTERID="
				+ centerId + " AND ISHOMECENTER=1", null);
		HashMap owners = new HashMap();
		if(cursor.moveToFirst())
		{
			do
			{
				owners.put(cursor.getString(0), cursor.getInt(1));
			}while(cursor.moveToNext());
		}
		cursor.close();
		return owners;
	}
	
	//renames pending vaults once all recipients have public keys
	public void refreshPendingVfs()
	{
		SQLiteDatabase db = getWritableDatabase();
		ArrayList pendingVfs = new ArrayList();
		// Status-5 vfs are collected into memory first, and the cursor is closed before the same
		// db is updated for each of them.
		Cursor cursor = db.query("VFTABLE", new String[]{"VFNAME", "OWNER", "ISFORMAL"}, "QSHARESTATUS=5", null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(cursor.getColumnIndex("VFNAME")));
				one.put("OWNER", cursor.getString(cursor.getColumnIndex("OWNER")));
				one.put("ISFORMAL", cursor.getString(cursor.getColumnIndex("ISFORMAL")));
				pendingVfs.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		for(Object item : pendingVfs)
		{
			HashMap vf = (HashMap)item;
			// A vf qualifies only when no recipient matched in USERTABLE still has an empty
			// PUBLICKEY.
			Cursor keyCursor = db.rawQuery("SELECT USERTABLE.EMAILID FROM USERTABLE JOIN VFRECIPIENTTABLE ON USERTABLE.EMAILID=VFRECIPIENTTABLE.RECIPIENT WHERE VFRECIPIENTTABLE.VFNAME=? AND VFRECIPIENTTABLE.OWNER=? AND USERTABLE.PUBLICKEY=?",
					new String[]{(String)vf.get("VFNAME"), (String)vf.get("OWNER"), ""});
			if(keyCursor.getCount()==0)
			{
				ContentValues values = new ContentValues();
				values.put("QSHARESTATUS", Integer.valueOf(0));
				ArrayList recipients = getRecipientsOfVf((String)vf.get("VFNAME"), (String)vf.get("OWNER"), Integer.valueOf((String)vf.get("ISFORMAL")), db);
				ArrayList emailIds = new ArrayList();
				boolean complete = true;
				for(Object recipientItem : recipients)
				{
					HashMap recipient = (HashMap)recipientItem;
					// Every recipient other than the owner must resolve to an email id through
					// findEmailIdByLogin, which looks RECIPIENT up as a LOGINEMAIL. One failure
					// leaves the vf untouched at status 5. Otherwise the vf and its recipient rows
					// take the buildHashedName result, and the vf moves to status 0.
					if(!((String)recipient.get("RECIPIENT")).equals(vf.get("OWNER")))
					{
						String emailId = findEmailIdByLogin((String)recipient.get("RECIPIENT"), db);
						if(emailId!=null)
						{
							emailIds.add(emailId);
							continue;
						}
						complete = false;
					}
				}
				if(complete)
				{
					String newVfName = buildHashedName((String)vf.get("OWNER"), emailIds, Integer.valueOf((String)vf.get("ISFORMAL")));
					values.put("VFNAME", newVfName);
					db.update("VFTABLE", values, "VFNAME=? AND OWNER=?", new String[]{(String)vf.get("VFNAME"), (String)vf.get("OWNER")});
					ContentValues recipientValues = new ContentValues();
					recipientValues.put("VFNAME", newVfName);
					db.update("VFRECIPIENTTABLE", recipientValues, "VFNAME=? AND OWNER=?", new String[]{(String)vf.get("VFNAME"), (String)vf.get("OWNER")});
				}
			}
			keyCursor.close();
		}
		db.close();
	}
	
	public void markNoteDeleted(Long noteId, String asm)
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			// Status 3 is what getNotesByStatus(3) selects.
			values.put("NOTESTATUS", Integer.valueOf(3));
			db.update("QNOTETABLE", values, "QNOTEID = " + noteId + " AND NOTESOURCE = ?", new String[]{asm});
			db.close();
		}
	}
	
	public void updatePublicKey(String emailId, String publicKey)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("PUBLICKEY", publicKey);
		// refreshPendingVfs waits for every recipient's PUBLICKEY to be non-empty, so setting it
		// here can release a pending vf on its next run.
		db.update("USERTABLE", values, "EMAILID=?", new String[]{emailId});
		db.close();
	}
	
	/**
	 * Merges server view records given as maps of QLOCALID, QSOURCEMEMO, RECIPIENT and
	 * QSERVERVIEWRECORD. An existing recipient row takes the incoming value only when its count is
	 * higher: stored 2 with incoming 5 is replaced, incoming 1 is kept. Unlike
	 * mergeServerViewRecord, nothing is added together. Without a row, one is inserted when the
	 * content exists locally; records that fail to parse are skipped.
	 */
	public void mergeViewRecords(ArrayList list)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		for(Object item : list)
		{
			HashMap one = (HashMap)item;
			Cursor cursor = db.rawQuery("SELECT QCONTENTVIEWRECORDTABLE.QSERVERVIEWRECORD, QCONTENTVIEWRECORDTABLE.QCONTENTID FROM QCONTENTVIEWRECORDTABLE JOIN QCONTENTTABLE ON QCONTENTVIEWRECORDTABLE.QCONTENTID=QCONTENTTABLE.QCONTENTID WHERE QCONTENTTABLE.QLOCALID=? AND QCONTENTTABLE.QSOURCEMEMO=? AND QCONTENTVIEWRECORDTABLE.RECIPIENT=?",
					new String[]{(String)one.get("QLOCALID"), (String)one.get("QSOURCEMEMO"), (String)one.get("RECIPIENT")});
			if(cursor.moveToFirst())
			{
				try 
				{
					CountSizeTotal lv = new CountSizeTotal(cursor.getString(0));
					CountSizeTotal sv = new CountSizeTotal((String)one.get("QSERVERVIEWRECORD"));
					if(lv.count.intValue()<sv.count.intValue())
					{
						ContentValues values = new ContentValues();
						values.put("QSERVERVIEWRECORD", (String)one.get("QSERVERVIEWRECORD"));
						db.update("QCONTENTVIEWRECORDTABLE", values, "QCONTENTID=" + cursor.getInt(1) + " AND RECIPIENT=?", new String[]{(String)one.get("RECIPIENT")});
					}
					
				} catch (DataFormatException e) {}
			}
			else
			{
				Cursor subCursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTID"}, "QLOCALID=? AND QSOURCEMEMO=?", new String[]{(String)one.get("QLOCALID"), (String)one.get("QSOURCEMEMO")}, null, null, null);
				if(subCursor.moveToFirst())
				{
					int id = subCursor.getInt(subCursor.getColumnIndex("QCONTENTID"));
					ContentValues values = new ContentValues();
					values.put("QCONTENTID", Integer.valueOf(id));
					values.put("RECIPIENT", (String)one.get("RECIPIENT"));
					values.put("QSERVERVIEWRECORD", (String)one.get("QSERVERVIEWRECORD"));
					db.insert("QCONTENTVIEWRECORDTABLE", null, values);
				}
				subCursor.close();
			}
			cursor.close();
		}
		db.close();
	}
	
	public Integer getVfFormal(String vfName, String owner)
	{
		Integer formal = -1;
		SQLiteDatabase db = getReadableDatabase();
		// Returns the stored ISFORMAL, -1 when the vf is missing.
		Cursor cursor = db.query("VFTABLE", new String[]{"ISFORMAL"}, "VFNAME=? AND OWNER=?", new String[]{vfName, owner}, null, null, null);
		if(cursor.moveToFirst())
		{
			formal = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("ISFORMAL")));
		}
		cursor.close();
		db.close();
		return formal;
	}
	
	public ArrayList getSharedTypeFourContents()
	{
		ArrayList contentMaps = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		if(db!=null)
		{
			// No ORDER BY is given, so the list is the reverse of whatever order SQLite returns.
			Cursor cursor = db.rawQuery("SELECT * FROM QCONTENTTABLE WHERE QSHARESTATUS=3 AND QCONTENTTYPE=4", new String[0]);
			if(cursor!=null)
			{
				if(cursor.moveToLast())
				{
					do
					{
						contentMaps.add(readContentItem(cursor, db));
					}while(cursor.moveToPrevious());
				}
				cursor.close();
			}
			db.close();
		}
		return contentMaps;
	}
	
	//for download
	public ArrayList getVfsByDataCenter(int centerId)
	{
		SQLiteDatabase db = getReadableDatabase();
		ArrayList vfs = new ArrayList();
		// Vfs whose owner's home center is centerId, with cluster and MAXTEXTAUTOID. A row is
		// skipped only when it is both named getSecretHash() and owned by the current user.
		String sql = "SELECT VFTABLE.VFNAME, VFTABLE.OWNER, USERTODATACENTERTABLE.DATACENTERID, USERTODATACENTERTABLE.DATACLUSTERID, VFTABLE.MAXTEXTAUTOID FROM VFTABLE JOIN USERTODATACENTERTABLE ON VFTABLE.OWNER=USERTODATACENTERTABLE.EMAILID WHERE USERTODATACENTERTABLE.DATACENTERID="
				+ centerId + " AND ISHOMECENTER=1";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(0));
				one.put("OWNER", cursor.getString(1));
				one.put("DATACENTERID", cursor.getString(2));
				one.put("DATACLUSTERID", cursor.getString(3));
				one.put("MAXTEXTAUTOID", cursor.getString(4));
				
				if( !((String)one.get("VFNAME")).equals(SyncUtils.getSecretHash()) || !((String)one.get("OWNER")).equals(AppState.getInstance().getEmailId()) )
					vfs.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return vfs;
	}
	
	public void deleteNoteById(Long noteId, String asm) 
	{
		SQLiteDatabase db = getWritableDatabase();
		if(db!=null)
		{
			// Same delete as deleteNote.
			db.delete("QNOTETABLE", "QNOTEID = " + noteId + " AND NOTESOURCE = ?", new String[]{asm});
			db.close();
		}
	}
	
	public void syncNotes(ArrayList cloudRecords)
	{
		// Notes with status other than 0 start at QPERMISSION -1. Each cloud record restores 1 on
		// its local note, or is inserted with the column default of 1. Whatever stays at -1 is
		// tagged status 6, which getNotesByStatus(6) selects. Status-0 notes are never reset and
		// so never tagged.
		SQLiteDatabase db = getReadableDatabase();
		if(db!=null)
		{
			//first clear the permission of the notes
			ContentValues values = new ContentValues();
			values.put("QPERMISSION", Integer.valueOf(-1));
			db.update("QNOTETABLE", values, "NOTESTATUS!=0", null);
			
			for(int i=0; i<cloudRecords.size(); i++)
			{
				String[] note = (String[])cloudRecords.get(i);
				Cursor cursor = db.query("QNOTETABLE", null, "QNOTEID=? AND NOTESOURCE=?", new String[]{note[RecordField.ID.getIndex()], note[RecordField.SOURCE.getIndex()]}, null, null, null);
				if(cursor.moveToFirst())
				{
					Integer localVersion = cursor.getInt(cursor.getColumnIndex("NOTEVERSION"));
					String localTitle = cursor.getString(cursor.getColumnIndex("NOTETITLE"));
					Integer status = cursor.getInt(cursor.getColumnIndex("NOTESTATUS"));
					
					// When the cloud version is higher and the local note has status 0, its
					// content is first saved as a new note with the next id of this device's
					// source and a conflict title. Then the original row takes the cloud version
					// and title with status 1. Example: local 2, cloud 3.
					if(localVersion.intValue()<Integer.valueOf(note[RecordField.VERSION.getIndex()]).intValue())
					{
						//cloud version is newer
						if(status.intValue()==0)
						{
							//local version is in use, make a copy
							String content = cursor.getString(cursor.getColumnIndex("NOTECONTENT"));
							// The source key has ':' replaced with '_', the form insertNote writes
							// into NOTESOURCE.
							Long maxId = getMaxNoteId(AppState.getInstance().buildKey().replace(':', '_'), db);
							
							ContentValues backupVersion = new ContentValues();
							backupVersion.put("QNOTEID", Long.valueOf(maxId.longValue()+1L));
							backupVersion.put("NOTECONTENT", content);
							backupVersion.put("NOTESOURCE", AppState.getInstance().buildKey().replace(':', '_'));
							backupVersion.put("NOTETITLE", localTitle + " on " + note[RecordField.TITLE.getIndex()] + " conflict version on " + AppState.getInstance().buildKey().replace(':', '_'));
							backupVersion.put("NOTESTATUS", Integer.valueOf(0));
							db.insert("QNOTETABLE", null, backupVersion);
						}
						
						ContentValues newValue = new ContentValues();
						newValue.put("NOTEVERSION", Integer.valueOf(note[RecordField.VERSION.getIndex()]));
						// The cloud title is read from index 1 of the record array.
						newValue.put("NOTETITLE", note[1]);
						newValue.put("NOTESTATUS", Integer.valueOf(1));
						newValue.put("QPERMISSION", Integer.valueOf(1));
						db.update("QNOTETABLE", newValue, "QNOTEID=? AND NOTESOURCE=?", new String[]{note[RecordField.ID.getIndex()], note[RecordField.SOURCE.getIndex()]});
					}
					else 
					{
						//share the same version
						ContentValues newValue = new ContentValues();
						newValue.put("NOTETITLE", note[1]);
						newValue.put("QPERMISSION", Integer.valueOf(1));
						db.update("QNOTETABLE", newValue, "QNOTEID=? AND NOTESOURCE=?", new String[]{note[RecordField.ID.getIndex()], note[RecordField.SOURCE.getIndex()]});
					}
				}
				else
				{
					//insert a new one
					ContentValues values1 = new ContentValues();
					// The note id and version must parse as integers; NumberFormatException is not
					// caught here.
					values1.put("QNOTEID", Integer.valueOf(note[RecordField.ID.getIndex()]));
					values1.put("NOTETITLE", note[RecordField.TITLE.getIndex()]);
					values1.put("NOTESOURCE", note[RecordField.SOURCE.getIndex()]);
					values1.put("NOTEVERSION", Integer.valueOf(note[RecordField.VERSION.getIndex()]));
					values1.put("NOTESTATUS", Integer.valueOf(1));
					db.insert("QNOTETABLE", null, values1);
				}
				cursor.close();
			}
			
			//tag the notes left with permission -1
			ContentValues values1 = new ContentValues();
			values1.put("NOTESTATUS", Integer.valueOf(6));
			db.update("QNOTETABLE", values1, "QPERMISSION=-1", null);
			
			db.close();
		}
	}
	
	public boolean noteTitleExists(String noteTitle)
	{
		boolean existed;
		SQLiteDatabase db = getReadableDatabase();
		if(db!=null)
		{
			// Looks only at notes of this device's source; a null db or cursor counts as existing,
			// which keeps the title from being used.
			Cursor cursor = db.query(
					"QNOTETABLE",
					new String[]{"QNOTEID"}, 
					"NOTETITLE=? AND NOTESOURCE=?", 
					new String[]{noteTitle, AppState.getInstance().buildKey().replace(':', '_')}, 
					null, 
					null, 
					null);
			if(cursor!=null)
			{
				existed = cursor.getCount()>0;
				cursor.close();
			}
			else
			{
				existed = true;
			}
			db.close();
		}
		else
		{
			existed = true;
		}
		return existed;
	}
	
	public HashMap getLocalDataCenter()
	{
		HashMap record = new HashMap();
		SQLiteDatabase db = getReadableDatabase();
		// Newest row by DATACENTERTIMESTAMP; an empty map when the table is empty.
		Cursor cursor = db.rawQuery("SELECT * FROM LOCALDATACENTERTABLE ORDER BY DATACENTERTIMESTAMP DESC", null);
		if(cursor.moveToFirst())
		{
			record.put("DATACENTERTIMESTAMP", cursor.getString(cursor.getColumnIndex("DATACENTERTIMESTAMP")));
			record.put("DATACENTERID", cursor.getString(cursor.getColumnIndex("DATACENTERID")));
			record.put("DCPUSHLINK", cursor.getString(cursor.getColumnIndex("DCPUSHLINK")));
		} 
		cursor.close();
		db.close();
		return record;
	}
	
	public void addContent(String contentName, String path)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		if(db!=null)
		{
			ContentValues values = new ContentValues();
			// A type-0 content with status 2 and the (-1, -1) setting, the same pair used as
			// DEFAULTSETTING's default, placed under the vf named by QSystem.encodeVersionedKey of
			// the user's email id.
			values.put("VFNAME", QSystem.encodeVersionedKey(AppState.getInstance().getEmailId()));
			values.put("QCONTENTNAME", contentName);
			values.put("QPATH", path);
			values.put("QCONTENTTYPE", Integer.valueOf(0));
			values.put("QSHARESTATUS", Integer.valueOf(2));
			values.put("QSETTINGS", new CountSizePair(-1, -1L).toString());
			values.put("QSETTINGSTATUS", Integer.valueOf(1));
			db.insert("QCONTENTTABLE", null, values);
			db.close();
		}
	}
	
	public ArrayList getDataCenterLinks()
	{
		ArrayList list = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Returns three lists, web links, secure links and email links, ordered by DATACENTERID,
		// or an empty list when there are no rows. One row older than 172800000 ms or without an
		// email link empties the whole result, so callers must refresh all centers.
		Cursor cursor = db.query("DATACENTERTABLE", new String[]{"DATACENTERID", "DCWEBLINK", "DCSECUREWEBLINK", "DCEMAILWEBLINK", "DCWEBLINKTIMESTAMP"}, null, null, null, null, "DATACENTERID ASC ");
		if(cursor.moveToFirst())
		{
			ArrayList weblinks = new ArrayList();
			ArrayList secureweblinks = new ArrayList();
			ArrayList emaillinks = new ArrayList();
			do
			{
				String webLink = cursor.getString(cursor.getColumnIndex("DCWEBLINK"));
				String secureLink = cursor.getString(cursor.getColumnIndex("DCSECUREWEBLINK"));
				String emailLink = cursor.getString(cursor.getColumnIndex("DCEMAILWEBLINK"));
				long timestamp = cursor.getLong(cursor.getColumnIndex("DCWEBLINKTIMESTAMP"));
				//links older than two days are stale
				if(System.currentTimeMillis()-timestamp>172800000L || emailLink.isEmpty())
				{
					cursor.close();
					db.close();
					return list;
				}
				weblinks.add(webLink);
				secureweblinks.add(secureLink);
				emaillinks.add(emailLink);
			}while(cursor.moveToNext());
			list.add(weblinks);
			list.add(secureweblinks);
			list.add(emaillinks);
		}
		cursor.close();
		db.close();
		return list;
	}
	
	public boolean hasVf(String owner, String vfName)
	{
		boolean exist = false;
		SQLiteDatabase db = this.getReadableDatabase();
		if(db!=null)
		{
			// True when a row with this name and owner exists.
			Cursor cursor = db.rawQuery("SELECT * FROM VFTABLE WHERE VFNAME=" + escape(vfName) + " AND OWNER=" + escape(owner), null);
			if(cursor!=null && cursor.getCount()>0)
			{
				exist = true;
			}
			cursor.close();
			db.close();
		}
		return exist;
	}
	
	public long insertNote(String title, String date)
	{
		SQLiteDatabase db = getWritableDatabase();
		Long currentNoteId = -1L;
		if(db!=null)
		{
			// The id is getMaxNoteId plus one and is returned; -1 comes back when no database is
			// available.
			currentNoteId = getMaxNoteId(AppState.getInstance().buildKey(), db) + 1L;
			ContentValues values = new ContentValues();
			values.put("QNOTEID", currentNoteId);
			values.put("NOTETITLE", title);
			values.put("NOTEDATE", date);
			values.put("NOTESOURCE", AppState.getInstance().buildKey().replace(':', '_'));
			db.insert("QNOTETABLE", null, values);
			db.close();
		}
		return currentNoteId;
	}
	
	public ArrayList getDistinctDataCenterIds()
	{
		ArrayList ids = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Data centers hosting owners of at least one vf whose AESENCKEY differs from the ''
		// column default.
		String query = "SELECT DISTINCT(USERTODATACENTERTABLE.DATACENTERID) FROM USERTODATACENTERTABLE JOIN VFTABLE ON USERTODATACENTERTABLE.EMAILID=VFTABLE.OWNER WHERE VFTABLE.AESENCKEY!=?";
		Cursor cursor = db.rawQuery(query, new String[]{""});
		if(cursor.moveToFirst())
		{
			do
			{
				ids.add(Integer.valueOf(cursor.getInt(0)));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return ids;
	}
	
	public ArrayList getVfsWithoutKey()
	{
		ArrayList vfs = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// AESENCKEY still at its '' default, leaving out pending status-5 vfs.
		Cursor cursor = db.query("VFTABLE", new String[]{"VFNAME", "OWNER", "ISFORMAL"}, "AESENCKEY='' AND QSHARESTATUS!=5", null, null, null, null);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(cursor.getColumnIndex("VFNAME")));
				one.put("OWNER", cursor.getString(cursor.getColumnIndex("OWNER")));
				one.put("ISFORMAL", cursor.getString(cursor.getColumnIndex("ISFORMAL")));
				vfs.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return vfs;
	}
	
	/**
	 * Builds one PendingItem per vf with its recipients, colors, key, latest content and default
	 * setting, then sorts the list with ReverseOrderComparator. The sub-queries reuse this
	 * method's db, so getRecipientColors and getRecipientsOfVf leave it open for the outer cursor.
	 */
	public ArrayList getAllVfs()
	{
		ArrayList vfsInfo = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		if(db!=null)
		{
			Cursor cursor = db.rawQuery("SELECT * FROM VFTABLE ORDER BY VFINDEX", null);
			if(cursor!=null)
			{
				if(cursor.moveToFirst())
				{
					do
					{
						String[] item = new String[4];
						item[0] = cursor.getString(cursor.getColumnIndex("VFNAME"));
						item[1] = cursor.getString(cursor.getColumnIndex("OWNER"));
						item[2] = cursor.getString(cursor.getColumnIndex("DISPLAYNAME"));
						Integer formal = cursor.getInt(cursor.getColumnIndex("ISFORMAL"));
						Integer shareStatus = cursor.getInt(cursor.getColumnIndex("QSHARESTATUS"));
						CountSizePair setting = new CountSizePair(-1, -1L);
						// A DEFAULTSETTING that fails to parse keeps the (-1, -1) pair.
						try{setting = new CountSizePair(cursor.getString(cursor.getColumnIndex("DEFAULTSETTING")));}catch(Exception e){}
						ArrayList vfcolors = getRecipientColors(item[0], item[1], db);
						item[3] = vfcolors.size() + ";";
						String[] colors = new String[vfcolors.size()];
						for(int i=0; i<vfcolors.size(); i++)
						{
							String[] colorItem = (String[])vfcolors.get(i);
							item[3] += colorItem[0] + ";";
							colors[i] = colorItem[0];
						}
						
						//set recipients
						ArrayList recipients = getRecipientsOfVf(item[0], item[1], formal, db);
						// item[3] ends as the member count followed by each RECIPIENT and a ';',
						// for example 2;a;b; for two members.
						item[3] = recipients.size() + ";";
						String[] recipientEmails = new String[recipients.size()];
						String[] recipientNames = new String[recipients.size()];
						String[] userDisplayNames = new String[recipients.size()];
						for(int i=0; i<recipients.size(); i++)
						{
							HashMap one = (HashMap)recipients.get(i);
							item[3] += (String)one.get("RECIPIENT") + ";";
							recipientEmails[i] = (String)one.get("RECIPIENT");
							// each member's own colour, in the members' order
							Cursor colorCursor = db.rawQuery("SELECT RECIPIENTCOLOR FROM VFRECIPIENTTABLE WHERE VFNAME=? AND OWNER=? AND RECIPIENT=?", new String[]{item[0], item[1], recipientEmails[i]});
							if(colorCursor.moveToFirst()) colors[i] = colorCursor.getString(0);
							colorCursor.close();
							// Recipient names prefer the user's LOGINEMAIL and fall back to the
							// stored RECIPIENT.
							String loginName = findLoginByEmailId((String)one.get("RECIPIENT"), db);
							userDisplayNames[i] = (String)one.get("USERDISPLAYNAME"); 
							if(loginName!=null)
								recipientNames[i] = loginName;
							else
								recipientNames[i] = (String)one.get("RECIPIENT");
						}
						
						byte[] key = cursor.getBlob(cursor.getColumnIndex("AESENCKEY"));
						// The latest content is the one with the greatest QSHARETIME text; both
						// fields stay "" for a vf without contents.
						Cursor subCursor = db.query("QCONTENTTABLE", new String[]{"QCONTENTNAME", "QSHARETIME"}, "VFNAME=? AND OWNER=?", new String[]{item[0], item[1]}, null, null, "QSHARETIME DESC", "1");
						String latestContentName = "";
						String latestContentTime = "";
						if(subCursor!=null)
						{
							if(subCursor.moveToFirst())
							{
								latestContentName = subCursor.getString(subCursor.getColumnIndex("QCONTENTNAME"));
								latestContentTime = subCursor.getString(subCursor.getColumnIndex("QSHARETIME"));
							}
							subCursor.close();
						}
						vfsInfo.add(new PendingItem(item[0], item[1], item[2], formal, shareStatus, 
								item[3], 
								key, recipientEmails, recipientNames, userDisplayNames,
								colors, latestContentName, latestContentTime, setting));
					}while(cursor.moveToNext());
				}
				cursor.close();
			}
			db.close();
		}
		
		Collections.sort(vfsInfo, new ReverseOrderComparator());
		return vfsInfo;
	}
	
	public ArrayList getDownloadableContents()
	{
		ArrayList contents = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Status-1 contents other than type 2, joined with their vf so ISFORMAL comes along.
		String query = "SELECT QCONTENTTABLE.VFNAME, QCONTENTTABLE.OWNER, VFTABLE.ISFORMAL, QCONTENTTABLE.CONTENTOWNER, QCONTENTTABLE.QCONTENTNAME, QCONTENTTABLE.QDOWNLOADLINK, QCONTENTTABLE.QDLDCINDEX, QCONTENTTABLE.QCONTENTTYPE, QCONTENTTABLE.QCONTENTID FROM QCONTENTTABLE JOIN VFTABLE ON QCONTENTTABLE.VFNAME=VFTABLE.VFNAME AND QCONTENTTABLE.OWNER=VFTABLE.OWNER WHERE QCONTENTTABLE.QSHARESTATUS=1 AND QCONTENTTABLE.QCONTENTTYPE!=2";
		Cursor cursor = db.rawQuery(query, new String[0]);
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(0));
				one.put("OWNER", cursor.getString(1));
				one.put("ISFORMAL", cursor.getString(2));
				one.put("CONTENTOWNER", cursor.getString(3));
				one.put("QCONTENTNAME", cursor.getString(4));
				one.put("QDOWNLOADLINK", cursor.getString(5));
				one.put("QDLDCINDEX", cursor.getString(6));
				one.put("QCONTENTTYPE", cursor.getString(7));
				one.put("QCONTENTID", cursor.getString(8));
				contents.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return contents;
	}
	
	public ArrayList getPendingUploads()
	{
		ArrayList pendingUpload = new ArrayList();
		SQLiteDatabase db = this.getReadableDatabase();
		// Status-0 contents other than type 2 that have a download link and a data-center index.
		// They are joined with the owner's data-center rows, so an owner with several rows yields
		// several entries.
		String query = "SELECT QCONTENTTABLE.VFNAME, QCONTENTTABLE.OWNER, QCONTENTTABLE.CONTENTOWNER, QCONTENTTABLE.QCONTENTNAME, QCONTENTTABLE.QSETTINGS, QCONTENTTABLE.QSHARETIME, QCONTENTTABLE.QLOCALID, QCONTENTTABLE.QSOURCEMEMO, QCONTENTTABLE.QCONTENTTYPE, QCONTENTTABLE.QDOWNLOADLINK, QCONTENTTABLE.QDLDCINDEX, USERTODATACENTERTABLE.DATACENTERID, USERTODATACENTERTABLE.DATACLUSTERID FROM QCONTENTTABLE JOIN USERTODATACENTERTABLE ON QCONTENTTABLE.OWNER=USERTODATACENTERTABLE.EMAILID WHERE QCONTENTTABLE.QSHARESTATUS=0 AND QCONTENTTABLE.QCONTENTTYPE!=2 AND QCONTENTTABLE.QDOWNLOADLINK!=? AND QCONTENTTABLE.QDLDCINDEX!=-1";
		Cursor cursor = db.rawQuery(query, new String[]{""});
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(0));
				one.put("OWNER", cursor.getString(1));
				one.put("CONTENTOWNER", cursor.getString(2));
				one.put("QCONTENTNAME", cursor.getString(3));
				one.put("QSETTINGS", cursor.getString(4));
				one.put("QSHARETIME", cursor.getString(5));
				one.put("QLOCALID", cursor.getString(6));
				one.put("QSOURCEMEMO", cursor.getString(7));
				one.put("QCONTENTTYPE", cursor.getString(8));
				one.put("QDOWNLOADLINK", cursor.getString(9));
				one.put("QDLDCINDEX", cursor.getString(10));
				one.put("VFDATACENTERID", cursor.getString(11));
				one.put("VFDATACLUSTERID", cursor.getString(12));
				//check with reply records
				Cursor subCursor = db.query("QREPLYTABLE", new String[]{"QREPLYLOCALID", "QREPLYSOURCE"}, "QLOCALID=? AND QSOURCEMEMO=?", new String[]{(String)one.get("QLOCALID"), (String)one.get("QSOURCEMEMO")}, null, null, null, null);
				if(subCursor.moveToFirst())
				{
					one.put("QREPLYLOCALID", subCursor.getString(subCursor.getColumnIndex("QREPLYLOCALID")));
					one.put("QREPLYSOURCE", subCursor.getString(subCursor.getColumnIndex("QREPLYSOURCE")));
				}
				else
				{
					one.put("QREPLYLOCALID", "-1");
					one.put("QREPLYSOURCE", "-1");
				}
				subCursor.close();
				pendingUpload.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pendingUpload;
	}
	
	public ArrayList getDownloadLinkContents()
	{
		ArrayList contents = new ArrayList();
		SQLiteDatabase db = getReadableDatabase();
		// Contents other than type 2 that still have an empty QDOWNLOADLINK, with the owner's
		// data-center rows; updateDownloadLink takes them out of this list.
		String query = "SELECT QCONTENTTABLE.VFNAME, QCONTENTTABLE.OWNER, QCONTENTTABLE.CONTENTOWNER, QCONTENTTABLE.QCONTENTNAME, QCONTENTTABLE.QPATH, USERTODATACENTERTABLE.DATACENTERID, USERTODATACENTERTABLE.DATACLUSTERID, QCONTENTTABLE.QCONTENTID, QCONTENTTABLE.QCONTENTTYPE FROM QCONTENTTABLE JOIN USERTODATACENTERTABLE ON QCONTENTTABLE.OWNER=USERTODATACENTERTABLE.EMAILID WHERE QCONTENTTABLE.QDOWNLOADLINK=? AND QCONTENTTABLE.QCONTENTTYPE!=2";
		Cursor cursor = db.rawQuery(query, new String[]{""});
		if(cursor.moveToFirst())
		{
			do
			{
				HashMap one = new HashMap();
				one.put("VFNAME", cursor.getString(0));
				one.put("OWNER", cursor.getString(1));
				one.put("CONTENTOWNER", cursor.getString(2));
				one.put("QCONTENTNAME", cursor.getString(3));
				one.put("QPATH", cursor.getString(4));
				one.put("VFDATACENTERID", cursor.getString(5));
				one.put("VFDATACLUSTERID", cursor.getString(6));
				one.put("QCONTENTID", cursor.getString(7));
				one.put("QCONTENTTYPE", cursor.getString(8));
				contents.add(one);
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return contents;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// LOGINEMAIL is UNIQUE, so a second row with the same login fails to insert; EMAILID is
		// only indexed.
		db.execSQL("CREATE TABLE IF NOT EXISTS USERTABLE ( USERINDEX INTEGER PRIMARY KEY AUTOINCREMENT, EMAILID TEXT, EMAILIDHASH TEXT, LOGINEMAIL TEXT NOT NULL UNIQUE, LOGINEMAILHASH TEXT NOT NULL, USERTYPE INTEGER DEFAULT 0, PUBLICKEY TEXT DEFAULT '', INVITEMSG TEXT DEFAULT 'I want to talk to you through QM!',MSGLANGUAGE TEXT DEFAULT '', CONTACTSOURCETYPE INTEGER DEFAULT 1, USERDISPLAYNAME TEXT DEFAULT '' ) ");
		db.execSQL("CREATE INDEX EMAILIDINDEX ON USERTABLE(EMAILID)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DATACENTERTABLE ( DATACENTERID INTEGER PRIMARY KEY, DCWEBLINK TEXT NOT NULL, DCSECUREWEBLINK TEXT NOT NULL, DCWEBLINKTIMESTAMP INTEGER, DCEMAILWEBLINK TEXT DEFAULT '' ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS LOCALDATACENTERTABLE ( DATACENTERID INTEGER PRIMARY KEY, DCPUSHLINK TEXT DEFAULT '', DATACENTERTIMESTAMP INTEGER NOT NULL  ) ");
		// The UNIQUE pair of EMAILID and DATACENTERID is the key upsertDataCenterLink matches on.
		db.execSQL("CREATE TABLE IF NOT EXISTS USERTODATACENTERTABLE ( USERTODATACENTERID INTEGER PRIMARY KEY AUTOINCREMENT, EMAILID TEXT NOT NULL, DATACENTERID INTEGER NOT NULL, DATACLUSTERID INTEGER NOT NULL, ISHOMECENTER INTEGER DEFAULT 1, UNIQUE(EMAILID, DATACENTERID)  ) ");
		// AESENCKEY defaults to '', which getVfsWithoutKey and getDistinctDataCenterIds test for.
		// The default QSHARESTATUS is 2, and VFNAME with OWNER is UNIQUE.
		db.execSQL("CREATE TABLE IF NOT EXISTS VFTABLE ( VFINDEX INTEGER PRIMARY KEY AUTOINCREMENT, VFNAME TEXT NOT NULL, OWNER TEXT NOT NULL, DISPLAYNAME TEXT NOT NULL, AESENCKEY BLOB DEFAULT '', QSHARESTATUS INTEGER DEFAULT 2, QPERMISSION INTEGER DEFAULT 1, MAXTEXTAUTOID INTEGER DEFAULT 0, ISFORMAL INTEGER DEFAULT 0, DEFAULTSETTING TEXT DEFAULT '"
				+ new CountSizePair(-1, -1L).toString()
				+ "', FOREIGN KEY (OWNER) REFERENCES USERTABLE(EMAILID), UNIQUE (VFNAME, OWNER) ) ");
		db.execSQL("CREATE INDEX VFNAMEINDEX ON VFTABLE(VFNAME)");
		// QCONTENTAUTOID defaults to -1, which insertContent treats as not yet assigned.
		// QSHARESTATUS defaults to 1, the downloadable status. QLOCALID with QSOURCEMEMO is
		// UNIQUE.
		db.execSQL("CREATE TABLE IF NOT EXISTS QCONTENTTABLE ( QCONTENTID INTEGER PRIMARY KEY AUTOINCREMENT, VFNAME TEXT NOT NULL, OWNER TEXT NOT NULL, QCONTENTAUTOID INTEGER DEFAULT -1, QCONTENTNAME TEXT NOT NULL, QCONTENTTYPE INTEGER NOT NULL, QSHARETIME TIMESTAMP NOT NULL, CONTENTOWNER TEXT NOT NULL, QSHARESTATUS INTEGER DEFAULT 1, QSETTINGS TEXT DEFAULT '-1', QPATH TEXT DEFAULT '-1', QPERMISSION INTEGER DEFAULT 1, QSETTINGSTATUS INTEGER DEFAULT 1, QSOURCEMEMO TEXT NOT NULL, QLOCALID INTEGER NOT NULL, QDOWNLOADLINK TEXT DEFAULT '', QDLDCINDEX INTEGER DEFAULT -1, QFILEPORTPATH TEXT DEFAULT '', FOREIGN KEY (OWNER) REFERENCES USERTABLE(EMAILID), FOREIGN KEY (CONTENTOWNER) REFERENCES USERTABLE(EMAILID), FOREIGN KEY (VFNAME,OWNER) REFERENCES VFTABLE(VFNAME,OWNER), UNIQUE (QLOCALID, QSOURCEMEMO) ) ");
		db.execSQL("CREATE INDEX QCONTENTIDINDEX ON QCONTENTTABLE(QCONTENTID)");
		db.execSQL("CREATE TABLE IF NOT EXISTS QREPLYTABLE ( QREPLYID INTEGER PRIMARY KEY AUTOINCREMENT, QSOURCEMEMO TEXT NOT NULL, QLOCALID INTEGER NOT NULL, QREPLYSOURCE TEXT DEFAULT '-1', QREPLYLOCALID INTEGER DEFAULT -1, FOREIGN KEY (QLOCALID, QSOURCEMEMO) REFERENCES QCONTENTTABLE(QLOCALID, QSOURCEMEMO) ) ");
		// Both view records default to the text of a CountSizeTotal: (0, 0) for the local record,
		// (-1, 0) for the server one.
		db.execSQL("CREATE TABLE IF NOT EXISTS QCONTENTVIEWRECORDTABLE ( QCONTENTVIEWRECORDID INTEGER PRIMARY KEY AUTOINCREMENT, QCONTENTID INTEGER NOT NULL, RECIPIENT TEXT NOT NULL, QVIEWRECORD TEXT DEFAULT '"
				+ new CountSizeTotal(0, 0L).toString() + "', QSERVERVIEWRECORD TEXT DEFAULT '" + new CountSizeTotal(-1, 0L).toString()
				+ "', FOREIGN KEY (RECIPIENT) REFERENCES USERTABLE(EMAILID), FOREIGN KEY (QCONTENTID) REFERENCES QCONTENTTABLE(QCONTENTID) ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS QCONTENTVIEWRECORDBUFFERTABLE ( QCONTENTVIEWRECORDBUFFERID INTEGER PRIMARY KEY AUTOINCREMENT, QCONTENTID INTEGER NOT NULL, QVIEWRECORD TEXT DEFAULT '"
				+ new CountSizeTotal(0, 0L).toString() + "', FOREIGN KEY (QCONTENTID) REFERENCES QCONTENTTABLE(QCONTENTID) ) ");
		db.execSQL("CREATE TABLE IF NOT EXISTS VFRECIPIENTTABLE ( VFRECIPIENTID INTEGER PRIMARY KEY AUTOINCREMENT, VFNAME TEXT NOT NULL, OWNER TEXT NOT NULL, RECIPIENT TEXT NOT NULL, RECIPIENTCOLOR TEXT NOT NULL, ACCEPTANCE INTEGER DEFAULT 1, FOREIGN KEY (RECIPIENT) REFERENCES USERTABLE(EMAILID), FOREIGN KEY (OWNER) REFERENCES USERTABLE(EMAILID), FOREIGN KEY (VFNAME, OWNER) REFERENCES VFTABLE(VFNAME, OWNER) ) ");
		db.execSQL("CREATE INDEX VFNAMEINDEXINVFRECIPIENTTABLE ON VFRECIPIENTTABLE(VFNAME)");
		// BICCHNID is the table's single integer primary key, so SQLite assigns it when an insert
		// leaves it out.
		db.execSQL("CREATE TABLE IF NOT EXISTS BICDROIDCHANNELTABLE ( BICCHNID INTEGER NOT NULL, BICCHNAUTOID INTEGER , BICCHNSOURCESIGN INTEGER , BICCHNSYNCSTATUS INTEGER , BICCHNVIEWSTATUS INTEGER , BICCHNTIMESTAMP TIMESTAMP , BICCHNMESSAGE TEXT    , BICCHNLANGUAGE TEXT    , PRIMARY KEY (BICCHNID) ) ");
		// Notes are keyed by the pair of QNOTEID and NOTESOURCE, so ids restart per source.
		db.execSQL("CREATE TABLE IF NOT EXISTS QNOTETABLE ( QNOTEID INTEGER NOT NULL, NOTETITLE TEXT NOT NULL, NOTECONTENT TEXT DEFAULT '', NOTEDATE TIMESTAMP DEFAULT 0, NOTEVERSION INTEGER DEFAULT 0, NOTESTATUS INTEGER DEFAULT 0, NOTESOURCE TEXT NOT NULL, QPERMISSION INTEGER DEFAULT 1, PRIMARY KEY (QNOTEID, NOTESOURCE) ) ");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only upgrades to version 5 are handled. From 2, the email link column is added and
		// execution falls into the version-3 steps; from 3, the channel and message language
		// columns are added; from 4, nothing specific. All three paths then add QFILEPORTPATH,
		// USERDISPLAYNAME and CONTACTSOURCETYPE. Any other old version returns without changes.
		if(newVersion==5)
		{
			switch(oldVersion)
			{
			case 2:
				db.execSQL("ALTER TABLE DATACENTERTABLE ADD COLUMN DCEMAILWEBLINK TEXT DEFAULT ''");
				//fall through
			case 3:
				db.execSQL("ALTER TABLE BICDROIDCHANNELTABLE ADD COLUMN BICCHNLANGUAGE TEXT ");
				db.execSQL("ALTER TABLE USERTABLE ADD COLUMN MSGLANGUAGE TEXT ");
				break;
			case 4:
				break;
			default:
				return;
			}
			db.execSQL("ALTER TABLE QCONTENTTABLE ADD COLUMN QFILEPORTPATH TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE USERTABLE ADD COLUMN USERDISPLAYNAME TEXT DEFAULT ''");
			db.execSQL("ALTER TABLE USERTABLE ADD COLUMN CONTACTSOURCETYPE INT DEFAULT " + String.valueOf(1));
		}
	}
	
	public String createNewNoteTitle()
	{
		SQLiteDatabase db = getReadableDatabase();
		String newNoteTitle = null;
		if(db!=null)
		{
			// Starts at QNote followed by the maximum id plus one, then counts up until no note of
			// this device's source has the title. Example: maximum id 4 with QNote5 taken returns
			// QNote6.
			Long currentNoteId = getMaxNoteId(AppState.getInstance().buildKey(), db) + 1L;
			newNoteTitle = "QNote" + currentNoteId;
			boolean exist = true;
			while(exist)
			{
				Cursor cursor = db.rawQuery("SELECT * FROM QNOTETABLE WHERE NOTETITLE=? AND NOTESOURCE=?", new String[]{newNoteTitle, AppState.getInstance().buildKey().replace(':', '_')});
				if(cursor.getCount()>0)
				{
					currentNoteId += 1;
					newNoteTitle = "QNote" + currentNoteId;
				}
				else
				{
					exist = false;
				}
				cursor.close();
			}
			db.close();
		}
		return newNoteTitle;
	}
}
