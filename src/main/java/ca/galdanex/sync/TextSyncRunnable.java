/*
 * Runs one text sync round against the given storage: an upload task, then a download filter task,
 * both over the text cache and text handler.
 */
package ca.galdanex.sync;

import android.content.Context;

import java.util.ArrayList;

class TextSyncRunnable implements Runnable {
	final SyncingStorage owner;
	private final SyncingStorage storage;
	private final Context context;
	
	TextSyncRunnable(SyncingStorage owner, SyncingStorage storage, Context context) {
		this.owner = owner;
		this.storage = storage;
		this.context = context;
	}

	@Override
	public void run() {
		// Try to upload the text messages
        SyncUploadTask upload = new SyncUploadTask(storage, TextCache.getInstance(context), TextHandler.getInstance(), FileType.TEXT);
        // Start the upload task to run in the background
        upload.execute(new ArrayList());
        
    	// The download side takes the same storage, cache and handler; its argument is an array
    	// holding one empty list.
    	MessageFilterTask download = new MessageFilterTask(storage, TextCache.getInstance(context), TextHandler.getInstance(), FileType.TEXT);
    	download.execute(new ArrayList[] { new ArrayList() });
	}
}
