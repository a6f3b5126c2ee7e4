/*
 * Deferred login step that, when run, asks the listener's owning OneDriveCloud to log in again
 * using the stored activity and scopes.
 */
package ca.galdanex.sync;

import android.app.Activity;

class LoginRetryRunnable implements Runnable {
	private final Activity activity;
	private final Iterable scopes;
	final OneDriveLoginListener listener;

	LoginRetryRunnable(OneDriveLoginListener listener, Activity activity,
			Iterable scopes) {
		this.listener = listener;
		this.activity = activity;
		this.scopes = scopes;
	}

	@Override
	public void run() {
		listener.owner.login(activity, scopes);
	}
}
