package ca.galdanex.sync;

import android.app.Activity;

/**
 * Syncing storage that also binds an activity to a remote path.
 */
public abstract class ActivityStorage extends SyncingStorage {
	public abstract void bindActivity(String remotePath, Activity activity);
}
