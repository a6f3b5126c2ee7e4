package ca.galdanex.sync;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Resolves the storage's text and photo folders in the background, then starts its periodic
 * sync.
 */
public class CloudSyncTask extends AsyncTask {
	private final SyncingStorage storage;
	private final Context context;

	public CloudSyncTask(SyncingStorage storage, Context context) {
		this.storage = storage;
		this.context = context;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return Boolean.valueOf(storage.loadPaths());
	}

	/**
	 * Sync starts only when both folders were resolved.
	 */
	@Override
	protected void onPostExecute(Object resolved) {
		if (Boolean.TRUE.equals(resolved))
			storage.startSync(context);
	}
}
