// Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which is not served on Maven Central.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Keeps the files of each app key in a folder on this machine: the directory named by the system
 * property "dropbox.sync.root" (default: dropbox-sync under java.io.tmpdir). Sign-in is a plain
 * stand-in: DbxAuthActivity links the account and returns RESULT_OK.
 */
public class DbxAccountManager {
	public static final String ROOT_PROPERTY = "dropbox.sync.root";
	static final String EXTRA_APP_KEY = "DbxAppKey";

	private static final HashMap<String, DbxAccountManager> managers = new HashMap<String, DbxAccountManager>();

	private final String appKey;
	private final DbxAccount account;

	private DbxAccountManager(String appKey) {
		this.appKey = appKey;
		File dir = new File(rootDirectory(), appKey);
		this.account = new DbxAccount(new File(dir, "files"), new File(dir, "linked"));
	}

	static File rootDirectory() {
		return new File(System.getProperty(ROOT_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "dropbox-sync").getPath()));
	}

	public static synchronized DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		DbxAccountManager manager = managers.get(appKey);
		if (manager == null) {
			manager = new DbxAccountManager(appKey);
			managers.put(appKey, manager);
		}
		return manager;
	}

	static synchronized DbxAccountManager forKey(String appKey) {
		return getInstance(null, appKey, null);
	}

	public boolean hasLinkedAccount() {
		return account.isLinked();
	}

	/**
	 * Returns null when no account is linked.
	 */
	public DbxAccount getLinkedAccount() {
		return account.isLinked() ? account : null;
	}

	public void startLink(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, DbxAuthActivity.class);
		intent.putExtra(EXTRA_APP_KEY, appKey);
		activity.startActivityForResult(intent, requestCode);
	}

	void link() throws IOException {
		File marker = new File(account.directory.getParentFile(), "linked");
		marker.getParentFile().mkdirs();
		account.directory.mkdirs();
		if (!marker.exists() && !marker.createNewFile())
			throw new IOException("cannot link " + appKey);
	}

	public void unlink() {
		new File(account.directory.getParentFile(), "linked").delete();
	}
}
