/*
 * Runs one photo sync round against the given storage: an upload task, then a download filter
 * task, both over the record store and photo handler.
 */
package ca.galdanex.sync;

import android.content.Context;

import java.util.ArrayList;

class PhotoSyncRunnable implements Runnable {
	final SyncingStorage owner;
	private final SyncingStorage storage;
	private final Context context;
	
	PhotoSyncRunnable(SyncingStorage owner, SyncingStorage storage, Context context) {
		this.owner = owner;
		this.storage = storage;
		this.context = context;
	}

	@Override
	public void run() {
		// Try to upload the photos
        SyncUploadTask upload = new SyncUploadTask(storage, RecordStore.getInstance(context), PhotoHandler.getInstance(), FileType.PHOTO);
        // Start the upload task to run in the background
        upload.execute(new ArrayList());
        
    	// The download side takes the same storage, store and handler; its argument is an array
    	// holding one empty list.
    	MessageFilterTask download = new MessageFilterTask(storage, RecordStore.getInstance(context), PhotoHandler.getInstance(), FileType.PHOTO);
    	download.execute(new ArrayList[] { new ArrayList() });
	}
}
