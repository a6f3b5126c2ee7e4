/*
 * Starts Dropbox sign-in from the stored activity when run; needs DropboxStorage.accountManager
 * already set by connect.
 */
package ca.galdanex.sync;

import android.app.Activity;

class LinkAccountRunnable implements Runnable {
	final DropboxStorage owner;
	private final Activity activity;

	LinkAccountRunnable(DropboxStorage owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	public void run() {
		DropboxStorage.accountManager.startLink(this.activity, 11);
	}
}
