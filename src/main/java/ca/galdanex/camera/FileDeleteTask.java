package ca.galdanex.camera;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/** 
 * AsyncTask class for deleting files and their thumbnails.
 */
public class FileDeleteTask extends AsyncTask<String, Void, String> {
	final GalleryActivity activity; 
	private ArrayList filePaths = new ArrayList();
	
	public FileDeleteTask(GalleryActivity activity, GalleryActivity a, ArrayList paths) {
		super(); 
		this.activity = activity;
		filePaths = paths;
	}
	
	/**
	 * Deletes each path in filePaths and then its thumbnail. Always returns null.
	 */
	protected String deleteFiles(String... splitpaths) {
		String deletePath;
		int success = 1;
		File f;
		File thumbnailFile;
		for (int i=0;i<filePaths.size();i++){
			deletePath = (String)filePaths.get(i);
			// The thumbnail is the photo's path without its extension, as ThumbnailLoadTask2 reads it.
			String thumbnail = AppState.stripExtension(deletePath);
			// skip non-existing files
			f = new File(deletePath);
			thumbnailFile = new File(thumbnail);
			
			
			// A file that does not exist counts as deleted. The thumbnail is deleted only when the
			// main file was, and either failure leaves success at 0.
			if (f.exists())
				success = f.delete() ? 1 : 0;
			else
				success = 1;
			
			// delete the thumbnail too 
			if (thumbnailFile.exists())
					success = (success>0)? (thumbnailFile.delete() ? 1 : 0) : 0;
			// Failed deletions are recorded through insertDeletion. Errors from that insert are
			// ignored.
			if (success == 0) {
				FolderScannerDatabase db = FolderScannerDatabase.getInstance(activity.getApplicationContext());
				try {
				synchronized (db) {
					db.insertDeletion(deletePath);
				     }
				} catch (Exception e) {}
			}
		}
		return null;
	}
	@Override
	protected String doInBackground(String... splitpaths) {
		return deleteFiles(splitpaths);
	}
}
