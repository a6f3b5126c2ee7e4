/*
 * Regroups one photo group in the background. If PhotoDatabase reports pending negative groups for
 * the key, the task reads the pending file list and runs native grouping over the photo directory.
 * It then writes the returned group ids back. The returned status reaches onPostExecute, and only
 * "needRefresh" makes the static currentActivity reopen its page.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask class for grouping the photos of a group in native code.
 */
public class PhotoGroupingTask extends AsyncTask<String, Void, String> {
	String groupKey, 
		   title, 
		   photoDir;
	Context context;
	
	/**
	 * Static and shared by every task; while it is null, a finished grouping refreshes nothing.
	 */
	public static GalleryActivity currentActivity = null;
	
	public PhotoGroupingTask(Context context, String key, String title, String dir) {
		super();
		this.context = context;
		this.groupKey = key;
		this.title = title;
		this.photoDir = dir;

	}
	protected String groupPhotos(String... splitpaths) {
		
		// staus moves to the next stage's message once a stage succeeds, so an early return names
		// the stage that threw.
		String staus = "Failed Query DB for grouping", fileList = null, groupResult = null;
		PhotoDatabase db = PhotoDatabase.getInstance(context);
		try {
		synchronized (db) {
			// If this check throws, the exception is swallowed and the query below still runs.
			if (!db.hasNegativeGroupPending(groupKey))
				return "noneedRefresh";
		} 
		} catch (Exception e) {}
		
		// query db using group id
		try {
		synchronized (db) {
			fileList = db.getPendingFileList(groupKey);
			staus = "grouping failed";
		}
		} catch (Exception e) {return staus;}
		
		try {
		// A null list throws here and returns "grouping failed". A list of five characters or
		// fewer skips native grouping, so no update is written, yet the status still becomes
		// "needRefresh".
		if (fileList.length() > 5) {
			groupResult = GalleryActivity.NativePhotoGrouping(photoDir, fileList);
		}
		staus = "Failed update db for grouping result";
		} catch (Exception e) { return staus; }
		
		try {
		synchronized (db) {
			if (groupResult != null)
				db.updateGroupIds(groupKey, groupResult);
			staus = "needRefresh";
			} 
		} catch (Exception e) {}
		
		return staus;
	}
	
	@Override
	protected String doInBackground(String... splitpaths) {
		return groupPhotos(splitpaths);
	}

    @Override
    protected void onPostExecute(String result) {
    	onGroupingDone(result);
    }
	
    protected void onGroupingDone(String status) {
    	// Any other status, including the failure messages, leaves the page as it is.
    	if (status.equals("needRefresh")) {
    		// re-populate the album with recalculated group
    		if (currentActivity != null) currentActivity.reopenCurrent();
    	} 
    }

}
