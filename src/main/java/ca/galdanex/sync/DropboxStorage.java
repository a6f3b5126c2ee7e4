package ca.galdanex.sync;

import android.app.Activity;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxException.Unauthorized;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxFileSystem.PathListener;
import com.dropbox.sync.android.DbxPath;
import com.dropbox.sync.android.DbxPath.InvalidPathException;

import ca.galdanex.camera.NetworkState;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton wrapper around the Dropbox Sync API. The account manager and both listeners are
 * static, so every instance shares them. When accountManager is null, each operation returns
 * early.
 */
public class DropboxStorage extends StorageBase {

	public static DbxAccountManager accountManager = null;
	static PathListener textListener = null, photoListener = null;
	static DropboxStorage instance = null;
	
	DropboxStorage() { }
	
	public static DropboxStorage getInstance()
	{
		if (instance == null)
			instance = new DropboxStorage();
		
		return instance;
	}
	
	/**
	 * Returns true when there is no account manager, because nothing was attempted. Returns false
	 * only when the file system is unavailable or the delete throws.
	 */
	public Boolean delete2(String remotePath, String id, FileType type) {
		if (DropboxStorage.accountManager != null) {
			DbxFileSystem dbxFs = this.getFileSystem();
			if (dbxFs == null)
				return false;

			// The path is remotePath + id with no separator added, so remotePath must end with
			// "/".
			DbxPath photoPath = new DbxPath(DbxPath.ROOT, remotePath + id);

			try {
				dbxFs.delete(photoPath);
			} catch (DbxException e1) {
				return false;
			}
		}
		return true;
		
	}

	/**
	 * Replaces any existing remote file. Returns false if writing fails. Otherwise success is
	 * judged only by the file existing after a blocking sync.
	 */
	public Boolean write(String remotePath, String id, FileType type, ByteArrayOutputStream os) {
		DbxFile file = null;
		Boolean result = false;
		if (DropboxStorage.accountManager != null) {
			// Obtain access to the Dropbox file system
			DbxFileSystem dbxFs = this.getFileSystem();
			if (dbxFs == null)
				return false;

			DbxPath photoPath = new DbxPath(DbxPath.ROOT, remotePath + id);

			try {
				if (dbxFs.exists(photoPath))
					dbxFs.delete(photoPath);
				
				// Create file in remote storage with file handle
				file = dbxFs.create(photoPath);

				// Write the array byte data to remote file
				FileOutputStream dbxOs = file.getWriteStream();
				dbxOs.write(os.toByteArray());

				dbxOs.close();
				os.close();

			} catch (Exception e2) {
				return false;
			} finally {
				if (file != null)
					file.close();
			}

			try {
				// Blocks until the sync finishes, so the existence check sees the server's state.
				dbxFs.syncNowAndWait();
				result = dbxFs.exists(photoPath);
			} catch (DbxException e3) { }
		}
		return result;
	}
	
	/**
	 * Returns the file names only, not full paths. Returns null on a path or Dropbox error.
	 * Returns an empty list when there is no account manager or no file system.
	 */
	public ArrayList list2(String remotePath) {
		ArrayList result = null;
		ArrayList temp = new ArrayList();
		if (DropboxStorage.accountManager != null) {
			// Obtain access to the Dropbox file system
			DbxFileSystem dbxFs = this.getFileSystem();
			if (dbxFs != null) {
				DbxPath photoPath = new DbxPath(DbxPath.ROOT, remotePath);

				try {
					// A missing folder is created, so the first listing of a new folder returns an
					// empty list rather than failing.
					if (!dbxFs.exists(photoPath))
						dbxFs.createFolder(photoPath);

					List<DbxFileInfo> list = dbxFs.listFolder(photoPath);
					for (DbxFileInfo info : list) {
						temp.add(info.path.getName());
					}
				} catch (InvalidPathException e1) {
					return result;
				} catch (DbxException e2) {
					return result;
				}
			}
		}
		result = temp;
		return result;
	}
	
	/**
	 * Does nothing without an account manager or when the account is unauthorized.
	 */
	public void unregisterListeners() {
		// Unregister previous listeners
		DbxFileSystem dbxFs = null;
		if (accountManager != null) {
			try {
				dbxFs = DbxFileSystem.forAccount(accountManager
						.getLinkedAccount());
			} catch (Unauthorized e1) {
			}

			if (dbxFs != null) {
				if (textListener != null)
					dbxFs.removePathListenerForAll(textListener);
				if (photoListener != null)
					dbxFs.removePathListenerForAll(photoListener);
			}
		}
	}

	/**
	 * Exits quietly on a null activity or with no network. running becomes true only when an
	 * already linked account is confirmed.
	 */
	@Override
	public void connect(final Activity activity) {
		if (activity == null)
			return;
		
		// Don't do anything if we aren't connected
		if (NetworkState.getState(activity.getApplicationContext()) == NetworkState.NONE)
			return;
		
		if (accountManager == null)
			accountManager = DbxAccountManager.getInstance(activity.getApplicationContext(),
					"YOUR_APP_KEY", "YOUR_APP_SECRET");

		this.running = false;
		
		// Linking goes through the activity. This return skips the uploads and the listener
		// registration until connect runs again.
		if (!accountManager.hasLinkedAccount()) {
			// Link a Dropbox account
			this.linkAccount(activity, new LinkAccountRunnable(this, activity));
			return;
		}

		// Try to relink the account if it has been unlinked in some way
		else if (!accountManager.getLinkedAccount().isLinked()) {
			// Unlinks before relinking. Returns with running left false until connect runs again.
			accountManager.unlink();
			// Link a Dropbox account
			this.linkAccount(activity, new RelinkAccountRunnable(this, activity));
			return;
		}
		else
			this.running = true;
		
		// Reupload text messages
        SyncUploadTask uploadText = new SyncUploadTask(DropboxStorage.getInstance(), TextCache.getInstance(activity.getApplicationContext()), TextHandler.getInstance(), FileType.TEXT);
        // Start the upload task to run in the background
        uploadText.execute(new ArrayList());
        
        // Reupload images
        SyncUploadTask uploadPhotos = new SyncUploadTask(DropboxStorage.getInstance(), RecordStore.getInstance(activity.getApplicationContext()), PhotoHandler.getInstance(), FileType.PHOTO);
        // Start the upload task to run in the background
        uploadPhotos.execute(new ArrayList());

		// Obtain access to the Dropbox file system
		DbxFileSystem dbxFs = null;
		try {
			dbxFs = DbxFileSystem.forAccount(accountManager.getLinkedAccount());
		} catch (Unauthorized e1) {
		}
		
		// The listeners are recreated on each connect, so they hold the activity from the
		// latest connect.
		this.unregisterListeners();
		textListener = new TextPathListener(this, activity);
		
		photoListener = new PhotoPathListener(this, activity);

		// Register the listener to trigger synchronization when an entry is written to
		if (dbxFs != null) {
			dbxFs.addPathListener(textListener, new DbxPath(DbxPath.ROOT, FileType.TEXT.getRemoteFolder()),
					PathListener.Mode.PATH_OR_CHILD);

			dbxFs.addPathListener(photoListener, new DbxPath(DbxPath.ROOT,
					FileType.PHOTO.getRemoteFolder()), PathListener.Mode.PATH_OR_CHILD);
		}

	}

	/**
	 * Polls up to 10 times, 2 s apart, until the archive is complete. The worst case is about 20 s
	 * plus the sync time. Returns an empty stream if it never completes.
	 */
	@Override
	public ByteArrayOutputStream read(String remotePath, String id, FileType type) {
		ByteArrayOutputStream fs = new ByteArrayOutputStream();
		boolean waiting = true;
		if (DropboxStorage.accountManager != null) {
			DbxFileSystem dbxFs = this.getFileSystem();
			if (dbxFs == null)
				return fs;
	
			for (int i = 0; i < 10 && waiting; i++) {
				DbxFile file = null;
			
				DbxPath photoPath = new DbxPath(DbxPath.ROOT, remotePath + id);
		
				try {
					file = dbxFs.open(photoPath);
					FileInputStream ps = file.getReadStream();
					fs = CloudUtils.readAll(ps);
					ps.close();
				
					if (ArchiveUtil.isComplete(fs, 4))
						waiting = false;
					else
						fs = new ByteArrayOutputStream();
				
				} catch (Exception e2) {
					// An exception ends polling and returns fs as it stands.
					return fs;
				} finally {
					if (file != null)
						file.close();
				}
				
				// Let filesystem know we would like to sync
				if (waiting) {
					try {
						Thread.sleep(2000);
						dbxFs.syncNowAndWait();
					} catch (Exception e) { }
				}
			}
		}
		return fs;
	}
	
	/**
	 * Blocks until the first sync. Returns null if the account is unauthorized or the first sync
	 * fails. Callers must have set accountManager.
	 */
	public DbxFileSystem getFileSystem()
	{
		DbxFileSystem dbxFs = null;
		// Obtain access to the Dropbox file system
		try {
			dbxFs = DbxFileSystem.forAccount(accountManager.getLinkedAccount());
		} catch (Unauthorized e1) {
			return dbxFs;
		}
		try {
			dbxFs.awaitFirstSync();
		} catch (DbxException e3) { 
			dbxFs = null;
		}
		return dbxFs;
	}

	@Override
	public void stop() {
		this.unregisterListeners();
		// With the manager cleared, later calls are no-ops until connect creates it again.
		accountManager = null;
		this.running = false;
	}

	@Override
	public void release() { }
}
