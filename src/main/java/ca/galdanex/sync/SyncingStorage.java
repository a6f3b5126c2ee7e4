/*
 * Adds background syncing on top of a storage: loadPaths turns the text and photo remote folders
 * into storage paths via parsePath, getRootFolder and the subclass's resolvePath, and startSync
 * then launches one refresh thread per type. The paths are static and shared by all instances;
 * call loadPaths before startSync, as each thread receives the path value when built.
 */
package ca.galdanex.sync;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SyncingStorage extends StorageBase {
	boolean started = false;
	RefreshThread[] syncThreads = null;

	static String textPath = "", photoPath = "";
	
	protected abstract String resolvePath(String dir, String query);
	
	public void startSync(Context applicationContext) {
		// Avoid multiple sync operations
		if (this.syncThreads != null)
			return;

		this.syncThreads = new RefreshThread[]{
				new RefreshThread(this, new TextSyncRunnable(this, this, applicationContext), FileType.TEXT.getTag(), textPath),
				new RefreshThread(this, new PhotoSyncRunnable(this, this, applicationContext), FileType.PHOTO.getTag(), photoPath),
				};
		
		for (int i = 0; i < syncThreads.length; i++) {
			this.syncThreads[i].start();
		}
	}
	
	// Builds paths to store text and photo messages
	public boolean loadPaths()
	{
		// Reset the paths
		textPath = "";
		photoPath = "";

		// Resolve each remote folder to a path in the storage
		textPath = this.parsePath(FileType.TEXT.getRemoteFolder());
		photoPath = this.parsePath(FileType.PHOTO.getRemoteFolder());
		
		FileType.TEXT.setCustomPath(textPath);
		FileType.PHOTO.setCustomPath(photoPath);
		
		return !textPath.isEmpty() && !photoPath.isEmpty();
	}

	protected String parsePath(String filePath) {
		String dir = "";
		String query = "";
		String root = "";
		String path = "";
		// Greedy match splits off the last two segments: "x/y/z/" gives dir "x/y" and query "z";
		// with root "/", ActivityStorage resolves "/x/y/" then "/x/y/z/". Input lacking a trailing
		// slash yields an empty path.
		Pattern pattern = Pattern.compile("(.*)/(.*)/$");
		Matcher matcher = pattern.matcher(filePath);

		if (matcher.find() && matcher.groupCount() == 2) {
			dir = matcher.group(1);
			query = matcher.group(2);
		
			root = this.getRootFolder();
		
			if (!root.isEmpty()) {
				String dirMatch = this.resolvePath(root, dir);
		
				if (!dirMatch.isEmpty())
					path = this.resolvePath(dirMatch, query);
			}
		}
		
		return path;
	}
	
	public void stopSync()
	{
		if (this.syncThreads != null)
		{
			for (int i = 0; i < syncThreads.length; i++) {
				this.syncThreads[i].cancel();
			}
			// Clearing the array lets a later startSync create fresh threads.
			this.syncThreads = null;
		}
	}

	public boolean isAvailable() {
		// Assume the storage is available
		return true;
	}
	
	@Override
	public void stop() {
		this.stopSync();
		this.running = false;
	}

	protected abstract String getRootFolder();
}
