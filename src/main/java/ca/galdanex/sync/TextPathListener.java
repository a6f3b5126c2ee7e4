/*
 * Reacts to remote changes under the text folder by starting a background text upload, using the
 * activity captured when the listener was built to reach the application context.
 */
package ca.galdanex.sync;

import android.app.Activity;

import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxFileSystem.PathListener;
import com.dropbox.sync.android.DbxFileSystem.PathListener.Mode;
import com.dropbox.sync.android.DbxPath;

import java.util.ArrayList;

class TextPathListener implements PathListener {
	final DropboxStorage owner;
	private final Activity activity;
	
	TextPathListener(DropboxStorage owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	/**
	 * The changed path and mode are ignored, so every notification builds a new upload task with
	 * an empty list.
	 */
	@Override
	public void onPathChange(DbxFileSystem dbxFs, DbxPath path, Mode mode) {
		// Try to upload the text messages
        SyncUploadTask upload = new SyncUploadTask(DropboxStorage.getInstance(), TextCache.getInstance(activity.getApplicationContext()), TextHandler.getInstance(), FileType.TEXT);
        // Start the upload task to run in the background
        upload.execute(new ArrayList());
	}
}
