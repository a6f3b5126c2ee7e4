package ca.galdanex.sync;

import android.app.Activity;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import ca.galdanex.camera.NetworkState;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Syncing storage that also binds an activity to a remote path.
 * Its files are kept in the stand-in file store of stubs/ (com.dropbox.sync.android), under the
 * provider's own key; signing in links that store, and returns to the activity under
 * requestCode.
 */
public abstract class ActivityStorage extends SyncingStorage {
	private final String appKey;
	private final int requestCode;
	DbxAccountManager accountManager = null;

	ActivityStorage(String appKey, int requestCode) {
		this.appKey = appKey;
		this.requestCode = requestCode;
	}

	public abstract void bindActivity(String remotePath, Activity activity);

	/**
	 * Exits quietly on a null activity or with no network. Without a linked account it starts the
	 * sign-in; otherwise it resolves the folders and starts syncing.
	 */
	@Override
	public void connect(final Activity activity) {
		if (activity == null || NetworkState.getState(activity.getApplicationContext()) == NetworkState.NONE)
			return;

		if (accountManager == null)
			accountManager = DbxAccountManager.getInstance(activity.getApplicationContext(), appKey, appKey);

		this.running = false;

		if (!accountManager.hasLinkedAccount()) {
			this.linkAccount(activity, new Runnable() {
				public void run() {
					accountManager.startLink(activity, requestCode);
				}
			});
			return;
		}

		this.running = true;
		new CloudSyncTask(this, activity.getApplicationContext()).execute();
	}

	DbxFileSystem getFileSystem() {
		if (accountManager == null || !accountManager.hasLinkedAccount())
			return null;

		try {
			DbxFileSystem dbxFs = DbxFileSystem.forAccount(accountManager.getLinkedAccount());
			dbxFs.awaitFirstSync();
			return dbxFs;
		} catch (DbxException e) {
			return null;
		}
	}

	/**
	 * Returns the folder path with a trailing "/", creating the folder when missing; empty on
	 * failure.
	 */
	@Override
	protected String resolvePath(String dir, String query) {
		DbxFileSystem dbxFs = this.getFileSystem();
		if (dbxFs == null)
			return "";

		try {
			DbxPath path = new DbxPath(DbxPath.ROOT, dir + query);
			if (!dbxFs.exists(path))
				dbxFs.createFolder(path);
			return dir + query + "/";
		} catch (DbxException e) {
			return "";
		} catch (DbxPath.InvalidPathException e) {
			return "";
		}
	}

	@Override
	protected String getRootFolder() {
		return this.getFileSystem() == null ? "" : "/";
	}

	/**
	 * True also when the file was already gone.
	 */
	@Override
	public Boolean delete2(String remotePath, String id, FileType type) {
		DbxFileSystem dbxFs = this.getFileSystem();
		if (dbxFs == null)
			return false;

		DbxPath path = new DbxPath(DbxPath.ROOT, remotePath + id);
		try {
			if (dbxFs.exists(path))
				dbxFs.delete(path);
			return !dbxFs.exists(path);
		} catch (DbxException e) {
			return false;
		}
	}

	@Override
	public Boolean write(String remotePath, String id, FileType type, ByteArrayOutputStream os) {
		DbxFileSystem dbxFs = this.getFileSystem();
		if (dbxFs == null)
			return false;

		DbxPath path = new DbxPath(DbxPath.ROOT, remotePath + id);
		DbxFile file = null;
		try {
			if (dbxFs.exists(path))
				dbxFs.delete(path);
			file = dbxFs.create(path);
			FileOutputStream out = file.getWriteStream();
			out.write(os.toByteArray());
			out.close();
			dbxFs.syncNowAndWait();
			return dbxFs.exists(path);
		} catch (Exception e) {
			return false;
		} finally {
			if (file != null)
				file.close();
		}
	}

	/**
	 * File names only; null on failure.
	 */
	@Override
	public ArrayList list2(String remotePath) {
		DbxFileSystem dbxFs = this.getFileSystem();
		if (dbxFs == null)
			return null;

		ArrayList<String> names = new ArrayList<String>();
		try {
			DbxPath path = new DbxPath(DbxPath.ROOT, remotePath);
			if (!dbxFs.exists(path))
				dbxFs.createFolder(path);
			for (DbxFileInfo info : dbxFs.listFolder(path))
				names.add(info.path.getName());
		} catch (DbxException e) {
			return null;
		} catch (DbxPath.InvalidPathException e) {
			return null;
		}
		return names;
	}

	/**
	 * Returns an empty stream unless a complete archive was read.
	 */
	@Override
	public ByteArrayOutputStream read(String remotePath, String id, FileType type) {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		DbxFileSystem dbxFs = this.getFileSystem();
		if (dbxFs == null)
			return result;

		DbxFile file = null;
		try {
			file = dbxFs.open(new DbxPath(DbxPath.ROOT, remotePath + id));
			FileInputStream in = file.getReadStream();
			result = CloudUtils.readAll(in);
			in.close();
		} catch (Exception e) {
			return new ByteArrayOutputStream();
		} finally {
			if (file != null)
				file.close();
		}
		return ArchiveUtil.isComplete(result, 4) ? result : new ByteArrayOutputStream();
	}

	@Override
	public void release() {
	}
}
