/*
 * Screen for creating a text note or editing an existing one, keeping each note as a file on disk
 * plus a row in the database. onCreate reads the intent extras (type 0 for a new note, 1 for an
 * existing one) into fieldValues. It then rebuilds the file path from fieldValues, reads the
 * stored token, decodes it and shows the body. saveNote writes the note back. For a new note it
 * picks and checks a title, builds a token, writes the file and inserts a row. For an existing
 * note it renames the file when the title changes, then rewrites the body when it changed, raising
 * the version each time. fieldValues, noteTitle, noteVersion and savedBody are shared between the
 * two methods and must stay in step, because BackupUtil.buildEntryKey derives the file name from
 * fieldValues.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.galdanex.sync.BackupUtil;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.RecordField;
import ca.galdanex.sync.ShareContext;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.TextCache;
import ca.galdanex.sync.TextHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class NoteEdit extends KeyAwareActivity{
	
    /**
     * Body text as last loaded or written; saveNote compares the editor text against it to decide
     * whether the content must be rewritten.
     */
    String savedBody = "";
    EditText bodyInput;
    private Button deleteButton;
    Button saveButton;
    private Button backButton;
    long noteId;
    private String noteContent;
    /**
     * Record fields indexed by RecordField; BackupUtil.buildEntryKey turns them into the file key,
     * so changing TITLE or VERSION changes the path.
     */
    private String[] fieldValues;
    /**
     * 0 means a note not yet saved, 1 an existing note; the first successful save switches it to
     * 1.
     */
    private int noteType;
    TextView contentLabel;
    EditText titleInput;
    String noteTitle = "";
    String noteSource;
    private Integer noteVersion;
    private Integer noteStatus;
    private String noteDate;
    TextView titleLabel;
    
	/**
	 * Reads the whole file into a buffer sized from the file length and decodes it as UTF-8;
	 * returns null when the file is missing or an I/O exception occurs.
	 */
	public static String readFile(String fileName) {
		File sdcard = new File(fileName);
		if (!sdcard.exists()) return null;
		try {
			FileInputStream input = new FileInputStream(sdcard);
			byte[] array = new byte[(int)sdcard.length()];
			input.read(array);
			input.close();			
			return new String(array, "UTF-8");
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Prepends zeros until the length is reached, for example ("7", 2) gives "07"; input already
	 * long enough comes back unchanged.
	 */
	private static String padLeft(String in, int len) {
		String result = in;
		while(result.length() < len)
			result = "0" + result;
		return result;
	}	
	
	/**
	 * Any existing file is deleted first; returns false if that delete fails or writing throws,
	 * true otherwise. The content is encoded with String.getBytes(), the platform default charset.
	 */
	public static boolean writeFile(String content, String fileName) {
		File sdcard = new File(fileName);
		if (sdcard.exists()) {
			if (!sdcard.delete()) return false;
		}
		try {
			FileOutputStream output = new FileOutputStream(sdcard);
			output.write(content.getBytes());
			output.close();
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Local time formatted as yyyy-MM-dd HH:mm:ss.SSS; for example a millisecond value of 45 is
	 * padded to "045".
	 */
	public static String currentTimestamp() {
		Calendar c = Calendar.getInstance(); 
		String year = String.valueOf(c.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so the value 2 becomes "03".
		String month = String.valueOf(c.get(Calendar.MONTH) + 1);
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH));		
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(c.get(Calendar.MINUTE));
		String second = String.valueOf(c.get(Calendar.SECOND));
		String millisecond = String.valueOf(c.get(Calendar.MILLISECOND));
		StringBuffer sb = new StringBuffer();
		sb.append(padLeft(year, 4));
		sb.append("-");
		sb.append(padLeft(month, 2));
		sb.append("-");
		sb.append(padLeft(day, 2));
		sb.append(" ");
		sb.append(padLeft(hour, 2));
		sb.append(":");
		sb.append(padLeft(minute, 2));
		sb.append(":");
		sb.append(padLeft(second, 2));
		sb.append(".");
		sb.append(padLeft(millisecond, 3));
		return sb.toString(); 		
	}
        
    /**
     * Returns false when the title is taken, the next id can't be read, the file can't be written
     * or the rename fails. After any successful branch it may also start a cloud share.
     */
    public boolean saveNote() {
        String currentDateTime = currentTimestamp();
        boolean success = false;
    	DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
    	if (noteType == 0) {
    		// An empty title field leaves noteTitle empty so that a generated title is used below.
    		if (titleInput.getText().toString().length() > 0) {
    			noteTitle = titleInput.getText().toString();
    		} else {
    			noteTitle = "";
    		}
        	if (bodyInput.getText().toString().length() > 0) {
        		     		
        		String noteBody = bodyInput.getText().toString();
        		// A fresh id is passed both to the key lookup and to the token, so both use the
        		// same value.
        		long mobileNoteId = AppState.generateUniqueId();
        		
        		// If no title was entered, generate a new one
        		if (noteTitle.isEmpty()) {
            		try {
            			noteTitle = helper.createNewNoteTitle();
            		} catch (Exception e) {
            			
            		}
        		} else {
            		// Starts true, so if the lookup throws, the title is treated as taken and the
            		// save is refused.
            		boolean flag = true;
            		try {
	            		flag = helper.noteTitleExists(noteTitle);
            		} catch (Exception e){}
	            	if (flag) {
			        	String message = getApplicationContext().getResources().getString(R.string.titleused);
			        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			        	return false;
	            	}
        		}
        		
        		String encryptedBody = 
        				FileHelper.buildSignedToken(
        						QSystem.decryptKeyFromStore(
        								getApplicationContext(),
        								SyncUtils.getSecretHash(), 
        								AppState.getInstance().getUserName(),
        								mobileNoteId),
				        				mobileNoteId, 
				        				SyncUtils.getSecretHash(), 
				        				SyncUtils.getMd5UserId(), 
				        				noteBody);

        		// Same ':'-to-'_' form of the app key that onCreate falls back to and that
        		// getMaxNoteId is queried with.
        		fieldValues[RecordField.SOURCE.getIndex()] = AppState.getInstance().buildKey().replace(':','_');
        		// A new note starts at version 0.
        		fieldValues[RecordField.VERSION.getIndex()] = "0";
        		fieldValues[RecordField.TITLE.getIndex()] = noteTitle;        		
        		try {
        			long id = 0;
        			// The helper's monitor is held so other blocks locking the same helper can't
        			// interleave with the read. Example: a max id of 41 gives this note id 42.
        			synchronized (helper) {
        				id = helper.getMaxNoteId(AppState.getInstance().buildKey().replace(':','_'), (SQLiteDatabase) null) + 1;
        			}
        			fieldValues[RecordField.ID.getIndex()] = String.valueOf(id);
        		} catch (Exception e) {
        			// Nothing has been written yet, so failing here leaves no file behind.
        			return success;
        		}
        		// The path depends on SOURCE, VERSION, TITLE and ID set just above, so those must
        		// be filled first.
        		String path = BackupUtil.buildEntryKey(fieldValues, BackupUtil.separator, FileType.TEXT.getExtension());
        		String fullpath = SyncUtils.getPathForType(path, FileType.TEXT);
        		// The file is written before the database row, so a failed write leaves no row.
        		if (!writeFile(encryptedBody, fullpath)) {
                	String message = getApplicationContext().getResources().getString(R.string.writenotetofilefail);
                	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        			return false;
        		}
        		// Insert into database if write appears successful
        		try {
        			synchronized (helper) {
        				// noteId takes the inserted row's id; if the insert throws, it keeps its
        				// earlier value.
        				noteId = helper.insertNote(noteTitle, currentDateTime);
        			}
        			
        		} catch (Exception e) {
        			
        		}
        		
        		// Later saves now take the edit branch; savedBody stops an unchanged body from
        		// being rewritten.
        		noteType = 1;
        		savedBody = noteBody;
        		noteVersion = 0;
        		titleInput.setText(noteTitle);
        		deleteButton.setEnabled(true);
        		success = true;
        	}
    	} else {
    		String oldContent = noteContent;
    		String newContent = bodyInput.getText().toString();
    		String oldTitle = noteTitle;
    		String newTitle = titleInput.getText().toString();
    		// Starts true, so a failing lookup counts as a clash.
    		boolean flag = true;
    		boolean titleSaved = true;
    		// A title change renames the file first, because the title and version are part of the
    		// file key.
    		if (!newTitle.equals(oldTitle)) {
        		success = true;
        		try {
            		flag = helper.noteTitleExists(newTitle);
        		} catch (Exception e){}
            	if (flag) {
		        	String message = getApplicationContext().getResources().getString(R.string.titleused);
		        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		        	return false;
            	}
    			
    			// Try to rename the file on disk
    	        		String oldPath = BackupUtil.buildEntryKey(fieldValues, BackupUtil.separator, FileType.TEXT.getExtension());
    	        		String oldFullpath = SyncUtils.getPathForType(oldPath, FileType.TEXT);
        			String[] newFieldValues = fieldValues.clone();
        			newFieldValues[RecordField.TITLE.getIndex()] = newTitle;
        			int oldVersion = Integer.valueOf(fieldValues[RecordField.VERSION.getIndex()]).intValue();
        			newFieldValues[RecordField.VERSION.getIndex()] = String.valueOf(oldVersion + 1);
        	        		String newPath = BackupUtil.buildEntryKey(newFieldValues, BackupUtil.separator, FileType.TEXT.getExtension());        	        		
        	        		String newFullpath = SyncUtils.getPathForType(newPath, FileType.TEXT);
        	        		
        	        		File oldFile = new File(oldFullpath);
        	        		File newFile = new File(newFullpath);
		        // A missing old file or a failed rename stops the save before the database is
		        // touched.
		        if (!oldFile.exists() || !oldFile.renameTo(newFile)) {
		        	// rename failed, don't update title of note
		        	String message = getApplicationContext().getResources().getString(R.string.renamefailed);
		        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		        	return false;
		        }
    			// Rename succeeded, try to update database also
            		try {
	        			synchronized (helper) {
	            			success = helper.updateNoteIfUnique(
	            					noteId, 
	            					noteSource,
	            					newTitle, 
	            					currentDateTime,
	            					newFieldValues[RecordField.VERSION.getIndex()]);
	        			}
	        			
            		} catch (Exception e) {
            			
            		}
            		// If the update fails or throws, the body step below is skipped and
            		// fieldValues, noteTitle and noteVersion keep their old values.
            		titleSaved = success;
            		if (success) {
            			fieldValues = newFieldValues;
            			noteTitle = newTitle;
            			noteVersion = Integer.valueOf(oldVersion + 1);
            		}
    		} 
    		// The body is rewritten only when it differs from what was last loaded or saved.
    		if (titleSaved && !newContent.equals(savedBody)) {
    			long mobileNoteId = AppState.generateUniqueId();
    			String encryptedContent = FileHelper.buildSignedToken(
    					QSystem.decryptKeyFromStore(
    							getApplicationContext(),
    							SyncUtils.getSecretHash(), 
    							AppState.getInstance().getUserName(),
    							mobileNoteId),
	        				mobileNoteId, 
	        				SyncUtils.getSecretHash(), 
	        				SyncUtils.getMd5UserId(), 
	        				newContent);
    			// Write file, update DB
			fieldValues[RecordField.TITLE.getIndex()] = newTitle;
        		// noteVersion already includes any bump from a title change, so a save changing
        		// both title and body goes from version 2 to 3 and then to 4.
        		int oldVersion = noteVersion.intValue();
        		fieldValues[RecordField.VERSION.getIndex()] = String.valueOf(oldVersion + 1);
    			String path = BackupUtil.buildEntryKey(fieldValues, BackupUtil.separator, FileType.TEXT.getExtension());
    			String fullpath = SyncUtils.getPathForType(path, FileType.TEXT);		
	            	// writeFile only deletes the file at the new path, so the file under the
	            	// previous version's key is not removed here.
	            	if (!writeFile(encryptedContent, fullpath)) {
	                	String message = getApplicationContext().getResources().getString(R.string.updatenotefail);
	                	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
	            		return false;
	            	}
	            	// The database is updated only after the file write has succeeded.
	            	helper.updateNoteVersion(Long.valueOf(noteId), noteSource, noteVersion, encryptedContent, currentDateTime);
	            	noteVersion = Integer.valueOf(oldVersion + 1);
	            	noteTitle = newTitle;
	            	savedBody = newContent;
	            	success = true;	
    		}
    	}
    	// Sharing starts only when a cloud service exists and is running and the network state is
    	// not NONE; the id list passed to it is empty.
    	if (success) {
    		ArrayList<Long> ids = new ArrayList<Long>();
			if((CloudUtils.createCloudService() != null)&&(CloudUtils.createCloudService().isRunning())&&(NetworkState.getState(getApplicationContext()) != NetworkState.NONE)){
				new ShareContext(CloudUtils.createCloudService(), TextCache.getInstance(getApplicationContext()), TextHandler.getInstance(), FileType.TEXT).execute(ids);
			}
    	}
		return true;
    }
    
    @Override
    protected void onCreate(Bundle savedNoteState) {
        super.onCreate(savedNoteState);

        setContentView(R.layout.note_edit);

        Intent intent = getIntent();
        // A missing extra means a new note.
        noteType = intent.getIntExtra("type", 0);
        bodyInput = (EditText) findViewById(R.id.body);
        titleInput = (EditText) findViewById(R.id.title);        
        titleLabel = (TextView) findViewById(R.id.tv_note_title);
        contentLabel = (TextView) findViewById(R.id.tv_note_content); 
        TextView tvDate = (TextView) findViewById(R.id.note_edit_date); 
        // One slot per record column; slots not set below stay null.
        fieldValues = new String[RecordField.COLUMN_COUNT.intValue()];
        saveButton = (Button) findViewById(R.id.save_btn);
        backButton = (Button) findViewById(R.id.btn_back);
        deleteButton = (Button) findViewById(R.id.delete_btn);
        noteContent = "";
        if (noteType == 1) {
        	noteContent = intent.getStringExtra("NOTECONTENT");
        	noteId = intent.getLongExtra("QNOTEID", -1L);
            noteTitle = intent.getStringExtra("NOTETITLE");
            noteSource = intent.getStringExtra("NOTESOURCE");
            noteVersion = intent.getIntExtra("NOTEVERSION", 0);
            noteStatus = intent.getIntExtra("NOTESTATUS", 0);
            noteDate = intent.getStringExtra("NOTEDATE");
            // Notes without a source get the app key in its ':'-to-'_' form.
            if (noteSource == null) {
            	noteSource = AppState.getInstance().buildKey().replace(':','_');
            }
	        fieldValues[RecordField.ID.getIndex()] = String.valueOf(noteId);
	        fieldValues[RecordField.TITLE.getIndex()] = String.valueOf(noteTitle);
	        fieldValues[RecordField.CONTENT.getIndex()] = String.valueOf(noteContent);
	        fieldValues[RecordField.SOURCE.getIndex()] = String.valueOf(noteSource);
	        fieldValues[RecordField.VERSION.getIndex()] = String.valueOf(noteVersion);
	        fieldValues[RecordField.STATUS.getIndex()] = String.valueOf(noteStatus);
	        fieldValues[RecordField.DATE.getIndex()] = String.valueOf(noteDate);
	        titleInput.setText(noteTitle);
	        // The first 16 characters of a timestamp in the currentTimestamp format are
	        // "yyyy-MM-dd HH:mm".
	        tvDate.setText(fieldValues[RecordField.DATE.getIndex()].substring(0,16));
            // With an unset id the content comes from the intent; otherwise it is read from the
            // file at the path built from fieldValues.
            if (String.valueOf(noteId).equals(DatabaseHelper.unsetValue)) {
            	noteContent = intent.getStringExtra("NOTECONTENT");
            } else {
	    		String path = BackupUtil.buildEntryKey(fieldValues, BackupUtil.separator, FileType.TEXT.getExtension());
	    		String fullpath = SyncUtils.getPathForType(path, FileType.TEXT);
	            noteContent = readFile(fullpath);
            }
            if (noteContent == null) {
	        	String message = getApplicationContext().getResources().getString(R.string.readfilefail);
	        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	        	finish();
	        	return;
            }
            // The first three parsed fields feed the key lookup, and the third is read as a long.
            ArrayList<String> msg = FileHelper.parseNameFields(noteContent);
            byte[] key = QSystem.decryptSecondaryKeyFromStore(
            		getApplicationContext(),
            		msg.get(0),
            		msg.get(1), 
            		Long.valueOf(msg.get(2)).longValue());
            // The decoded text becomes both the editor content and savedBody, so an untouched body
            // is not rewritten on save.
            String webText = FileHelper.decodeVerifiedName(key, noteContent);
            bodyInput.setText(webText);
            savedBody = webText;
        } else {
            noteSource = AppState.getInstance().buildKey();
            bodyInput.setText("");
            titleInput.setHint("QNote#");
        }

        // Save starts disabled in both cases; delete starts disabled only for a new note.
        if (noteType == 0) {
        	deleteButton.setEnabled(false);
        	saveButton.setEnabled(false);
        } else {
        	saveButton.setEnabled(false);
        }
        // Focus listeners are attached only when the note id is set; the text watchers are always
        // attached.
        if (!String.valueOf(noteId).equals(DatabaseHelper.unsetValue)) {
        	titleInput.setOnFocusChangeListener(new NoteTitleFocusListener(this));
        }
        titleInput.addTextChangedListener(new NoteTitleTextWatcher(this));
        if (!String.valueOf(noteId).equals(DatabaseHelper.unsetValue)) {
        	bodyInput.setOnFocusChangeListener(new NoteBodyFocusListener(this));
        }
        bodyInput.addTextChangedListener(new NoteBodyTextWatcher(this));
        backButton.setOnClickListener(new NoteSaveClickListener(this));
        saveButton.setOnClickListener(new NoteSaveListener(this));
        deleteButton.setOnClickListener(new NoteSendListener (this));
        // A note with an unset id is shown read-only, with both labels in opaque black.
        if(String.valueOf(noteId).equals(DatabaseHelper.unsetValue)){
        	saveButton.setEnabled(false);
        	deleteButton.setEnabled(false);
        	titleInput.setEnabled(false);
        	bodyInput.setEnabled(false);
            titleLabel.setTextColor(0xFF000000);
            contentLabel.setTextColor(0xFF000000);
        }
    }
}
