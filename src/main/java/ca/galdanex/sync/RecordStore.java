package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.PhotoDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Photo cache over the user's photo table in PhotoDatabase, the counterpart of TextCache. Every
 * access locks the database instance; the photo's record travels in its .info file.
 */
public class RecordStore extends BaseCacheStore {
	static RecordStore instance = null;

	public RecordStore(Context context) {
		super(context);
	}

	public static RecordStore getInstance(Context context) {
		if (instance == null) {
			instance = new RecordStore(context);
		}

		return instance;
	}

	private static String getTableName() {
		return AppState.getInstance().getUserName();
	}

	private static File getInfoFile(String[] id) {
		return new File(SyncUtils.getPathForType(
				BackupUtil.buildEntryKey(id, BackupUtil.separator, PhotoDatabase.infoSuffix),
				FileType.PHOTO));
	}

	protected void flush() {
	}

	protected ArrayList query(Integer status) {
		PhotoDatabase db = PhotoDatabase.getInstance(context);

		synchronized (db) {
			return db.queryRecordsBySyncStatus(status, getTableName());
		}
	}

	/**
	 * True when the cloud listing added or removed photos.
	 */
	protected boolean addAll(ArrayList records) {
		PhotoDatabase db = PhotoDatabase.getInstance(context);

		synchronized (db) {
			return db.syncQueryResults(records, getTableName());
		}
	}

	protected void setState(String[] entry, int status) {
		PhotoDatabase db = PhotoDatabase.getInstance(context);

		synchronized (db) {
			db.updateSyncStatusByAutoId(Long.valueOf(entry[RecordField.ID.getIndex()]),
					entry[RecordField.SOURCE.getIndex()], status, getTableName());
		}
	}

	protected void deleteEntry(String[] id) {
		PhotoDatabase db = PhotoDatabase.getInstance(context);

		synchronized (db) {
			db.deleteByMemo(Long.valueOf(id[RecordField.ID.getIndex()]),
					id[RecordField.SOURCE.getIndex()], getTableName());
		}
	}

	/**
	 * As in TextCache, only status 1 (the download did not arrive) removes the record.
	 */
	protected void removeEntry(String[] id, int status) {
		if (status == 1)
			deleteEntry(id);
	}

	/**
	 * Restores the photo's record from its downloaded .info file; a missing file changes nothing.
	 */
	protected void fetchAndStore(String[] id) {
		File info = getInfoFile(id);

		if (!info.exists())
			return;

		try {
			FileInputStream in = new FileInputStream(info);
			ByteArrayOutputStream record = CloudUtils.readAll(in);
			in.close();
			PhotoDatabase db = PhotoDatabase.getInstance(context);
			synchronized (db) {
				db.updateRecordFromMap(id, record.toString("UTF-8"), getTableName());
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Writes the photo's record to its .info file, to be uploaded with the photo.
	 */
	protected void writeEntry(String[] id) {
		String record;
		PhotoDatabase db = PhotoDatabase.getInstance(context);

		synchronized (db) {
			record = db.findRecordString(id, getTableName());
		}

		try {
			FileOutputStream out = new FileOutputStream(getInfoFile(id));
			out.write(record.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
		}
	}
}
