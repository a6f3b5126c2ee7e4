/*
 * Run after connect unlinks a stale account; starts sign-in again from the stored activity through
 * the shared account manager.
 */
package ca.galdanex.sync;

import android.app.Activity;

class RelinkAccountRunnable implements Runnable {
	final DropboxStorage owner;
	private final Activity activity;

	RelinkAccountRunnable(DropboxStorage owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	public void run() {
		DropboxStorage.accountManager.startLink(this.activity, 11);
	}
}
