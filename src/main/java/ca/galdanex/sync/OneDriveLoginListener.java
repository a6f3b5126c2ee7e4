/*
 * Receives the result of LiveAuthClient.initialize started by OneDriveCloud.connect. On CONNECTED
 * it stores the session and a client in OneDriveCloud's static fields, marks the owner running and
 * starts a CloudSyncTask. On any other status it clears that state and asks the owner to link the
 * account, passing a LoginRetryRunnable that performs an interactive login. An auth error clears
 * the state and shows a dialog.
 */
package ca.galdanex.sync;

import android.app.Activity;
import android.content.Context;

import ca.galdanex.camera.R;

import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveStatus;

class OneDriveLoginListener implements LiveAuthListener {

	private final Activity activity;
	private final Iterable scopes;
	final OneDriveCloud owner;

	OneDriveLoginListener(OneDriveCloud owner, Activity activity, Iterable scopes) {
		this.owner = owner;
		this.activity = activity;
		this.scopes = scopes;
	}

	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
		OneDriveCloud.connectClient = null;
		OneDriveCloud.session = null;
		owner.running = false;
		CloudUtils.showCloudChangeDialog(activity, R.string.onedrive_error_title,
				R.string.onedrive_error_message);
	}

	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		if (status == LiveStatus.CONNECTED) {
			OneDriveCloud.session = session;
			OneDriveCloud.connectClient = new LiveConnectClient(session);
			owner.running = true;
			Context context = activity.getApplicationContext();
			// The sync task is given the singleton rather than owner; the two are the same object
			// only when owner came from getInstance.
			CloudSyncTask cloudSyncTask = new CloudSyncTask(OneDriveCloud.getInstance(), context);
			cloudSyncTask.execute();
		} else {
			OneDriveCloud.session = null;
			OneDriveCloud.connectClient = null;
			owner.running = false;
			// Not signed in yet: link the account, then start an interactive login
			Runnable loginRetryTask = new LoginRetryRunnable(this, activity, scopes);
			owner.linkAccount(activity, loginRetryTask);
		}
	}
}
