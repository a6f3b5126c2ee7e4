/*
 * Note-backed cache for TEXT entries, kept as a lazily created singleton. Record state lives in
 * DatabaseHelper, and each database call here synchronizes on the shared DatabaseHelper instance.
 * writeEntry reads a note's content from the database, signs it with a key obtained from QSystem
 * and writes it to a .info file under the TEXT path. fetchAndStore reads that file back, recovers
 * the key from its parsed fields, decodes the content and stores it in the database. Most failures
 * are caught, and the method simply returns.
 */
package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.QSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TextCache extends BaseCacheStore {
	/**
	 * Created once by getInstance with the first caller's Context; Contexts passed on later calls
	 * are ignored.
	 */
	static TextCache instance = null;

	public TextCache(Context context) {
		super(context);
	}

	public static TextCache getInstance(Context context) {
		if (instance == null) {
			instance = new TextCache(context);
		}

		return instance;
	}

	/**
	 * Returns the notes that have the given status, passing null as the second filter; any
	 * exception yields an empty list.
	 */
	protected ArrayList query(Integer status) {
		ArrayList resultList = new ArrayList();
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		try {
			synchronized (db) {
				resultList = db.getNotesByStatus(status, (Integer) null);
			}
		} catch (Exception ex) {
		}

		return resultList;
	}

	public void flush() {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		
		try {
			synchronized (db) {
			}
		}  catch (Exception e) {
		}
	}

	public void deleteEntry(String[] id) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		try {
			synchronized (db) {
				// The id array is indexed by RecordField: ID must be numeric text for
				// Long.valueOf, and SOURCE is passed as is; a NumberFormatException is absorbed by
				// the catch.
				db.deleteNoteById(Long.valueOf(id[RecordField.ID.getIndex()]),
						id[RecordField.SOURCE.getIndex()]);
			}
		} catch (Exception e) {
		}
	}

	public void setState(String[] id, int status) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		try {
			synchronized (db) {
				db.updateNoteStatus(
						Long.valueOf(id[RecordField.ID.getIndex()]),
						id[RecordField.SOURCE.getIndex()], status);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The result is true whether or not syncNotes throws.
	 */
	public boolean addAll(ArrayList records) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		try {
			synchronized (db) {
				db.syncNotes(records);
			}
		} catch (Exception ex) {
		}

		return true;
	}

	protected void fetchAndStore(String[] id) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		// The name is built from the id fields, the separator and a .info suffix, which is the
		// same path writeEntry writes to.
		File note = new File(SyncUtils.getPathForType(
				BackupUtil.buildEntryKey(id, BackupUtil.separator, ".info"),
				FileType.TEXT));

		if (!note.exists()) {
			return;
		}

		String record = "";

		try {
			ByteArrayOutputStream outputStream = CloudUtils
					.readAll(new FileInputStream(note));
			byte[] data = outputStream.toByteArray();
			// If reading fails, record stays empty and the check below returns early.
			record = new String(data, "UTF-8");
		} catch (FileNotFoundException e1) {
		} catch (UnsupportedEncodingException e) {
		}

		if (record.isEmpty()) {
			return;
		}

		// Field 0, field 1 and the number in field 2 are used to look up the secondary key.
		ArrayList<String> result = FileHelper.parseNameFields(record);

		if (result == null) {
			return;
		}

		byte[] key = QSystem.decryptSecondaryKeyFromStore(
				context, result.get(0), result.get(1), Long.valueOf(result.get(2)));

		if (key == null) {
			return;
		}

		// Read note content
		String noteContent = FileHelper.decodeVerifiedName(key, record);

		try {
			synchronized (db) {
				db.updateNoteDate(id, noteContent);
			}
		} catch (Exception e) {
		}
	}

	protected void removeEntry(String[] id, int status) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);

		// Only status 1 deletes, and here exceptions from the database call are not caught.
		if (status == 1) {
			synchronized (db) {
				db.deleteNote(Long.valueOf(id[RecordField.ID.getIndex()]),
						id[RecordField.SOURCE.getIndex()]);
			}
		}
	}

	protected void writeEntry(String[] id) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		String content = "";

		try {
			synchronized (db) {
				content = db.getNoteDate(id);
			}
		} catch (Exception e) {
			return;
		}

		// The same stamp goes into both the key derivation and the signed token.
		long uniqueStamp = AppState.generateUniqueId();
		byte[] keyContent = QSystem.decryptKeyFromStore(context, SyncUtils.getSecretHash(), AppState.getInstance()
				.getUserName(), uniqueStamp);
		String savedNote = FileHelper.buildSignedToken(keyContent, uniqueStamp,
				SyncUtils.getSecretHash(), SyncUtils.getMd5UserId(), content);
		File note = new File(SyncUtils.getPathForType(
				BackupUtil.buildEntryKey(id, BackupUtil.separator, ".info"),
				FileType.TEXT));

		// Any existing file is removed first, and the new token is then written in its place.
		if (note.exists()) {
			note.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(note);
			out.write(savedNote.getBytes());
			out.close();
		} catch (IOException ex) {
		}
	}
}
