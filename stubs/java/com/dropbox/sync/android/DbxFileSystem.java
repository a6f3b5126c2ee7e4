// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of a linked account, kept under the account's directory. Changes made by other
 * devices sharing the directory are reported to path listeners on syncNowAndWait.
 */
public class DbxFileSystem {

	public interface PathListener {
		enum Mode {
			PATH_ONLY, PATH_OR_CHILD, PATH_OR_DESCENDANT
		}

		void onPathChange(DbxFileSystem fs, DbxPath path, Mode mode);
	}

	private static final HashMap<DbxAccount, DbxFileSystem> systems = new HashMap<DbxAccount, DbxFileSystem>();

	private final DbxAccount account;
	private final List<Object[]> listeners = new ArrayList<Object[]>();

	private DbxFileSystem(DbxAccount account) {
		this.account = account;
	}

	public static synchronized DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
		if (account == null || !account.isLinked())
			throw new DbxException.Unauthorized("account is not linked");
		DbxFileSystem fs = systems.get(account);
		if (fs == null) {
			fs = new DbxFileSystem(account);
			systems.put(account, fs);
		}
		return fs;
	}

	private File fileOf(DbxPath path) throws DbxException {
		if (!account.isLinked())
			throw new DbxException.Unauthorized("account is not linked");
		return path.relative().isEmpty() ? account.directory : new File(account.directory, path.relative());
	}

	/**
	 * In this stub it only makes sure the account's local directory exists, unlike the Dropbox
	 * Sync API, where it waits until the first sync with the Dropbox servers has finished.
	 */
	public void awaitFirstSync() throws DbxException {
		if (!fileOf(DbxPath.ROOT).isDirectory() && !fileOf(DbxPath.ROOT).mkdirs())
			throw new DbxException("cannot open " + account.directory);
	}

	public boolean exists(DbxPath path) throws DbxException {
		return fileOf(path).exists();
	}

	public void delete(DbxPath path) throws DbxException {
		File file = fileOf(path);
		if (!file.exists())
			throw new DbxException("not found: " + path);
		deleteTree(file);
		if (file.exists())
			throw new DbxException("cannot delete " + path);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	public DbxFile create(DbxPath path) throws DbxException {
		File file = fileOf(path);
		try {
			file.getParentFile().mkdirs();
			if (!file.createNewFile())
				throw new DbxException("already exists: " + path);
		} catch (IOException e) {
			throw new DbxException("cannot create " + path + ": " + e.getMessage());
		}
		return new DbxFile(file);
	}

	public DbxFile open(DbxPath path) throws DbxException {
		File file = fileOf(path);
		if (!file.isFile())
			throw new DbxException("not found: " + path);
		return new DbxFile(file);
	}

	public void createFolder(DbxPath path) throws DbxException {
		File file = fileOf(path);
		if (!file.isDirectory() && !file.mkdirs())
			throw new DbxException("cannot create folder " + path);
	}

	public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
		File[] children = fileOf(path).listFiles();
		if (children == null)
			throw new DbxException("not a folder: " + path);
		List<DbxFileInfo> result = new ArrayList<DbxFileInfo>();
		for (File child : children)
			result.add(new DbxFileInfo(new DbxPath(path, child.getName()), child.isDirectory()));
		return result;
	}

	/**
	 * Tells each listener whose watched path changed since it was last told, on the main thread.
	 */
	public void syncNowAndWait() throws DbxException {
		List<Object[]> changed = new ArrayList<Object[]>();
		synchronized (listeners) {
			for (Object[] entry : listeners) {
				String state = snapshot((DbxPath) entry[1], (PathListener.Mode) entry[2]);
				if (!state.equals(entry[3])) {
					entry[3] = state;
					changed.add(entry);
				}
			}
		}
		for (final Object[] entry : changed) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					((PathListener) entry[0]).onPathChange(DbxFileSystem.this, (DbxPath) entry[1], (PathListener.Mode) entry[2]);
				}
			});
		}
	}

	private String snapshot(DbxPath path, PathListener.Mode mode) throws DbxException {
		StringBuilder state = new StringBuilder();
		describe(fileOf(path), mode == PathListener.Mode.PATH_ONLY ? 0 : mode == PathListener.Mode.PATH_OR_CHILD ? 1 : -1, state);
		return state.toString();
	}

	private static void describe(File file, int depth, StringBuilder state) {
		state.append(file.getPath()).append(':').append(file.lastModified()).append(':').append(file.length()).append('\n');
		File[] children = file.listFiles();
		if (children != null && depth != 0)
			for (File child : children)
				describe(child, depth - 1, state);
	}

	public void addPathListener(PathListener listener, DbxPath path, PathListener.Mode mode) {
		String state;
		try {
			state = snapshot(path, mode);
		} catch (DbxException e) {
			state = "";
		}
		synchronized (listeners) {
			listeners.add(new Object[] { listener, path, mode, state });
		}
	}

	public void removePathListenerForAll(PathListener listener) {
		synchronized (listeners) {
			for (int i = listeners.size() - 1; i >= 0; i--)
				if (listeners.get(i)[0] == listener)
					listeners.remove(i);
		}
	}
}
