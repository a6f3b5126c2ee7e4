/*
 * Receives the outcome of the interactive login started by OneDriveCloud.login. On success it
 * stores the session and a client built from it in OneDriveCloud's static fields, marks the owner
 * running, then starts a CloudSyncTask and a SyncTask over an empty target list. Any other status,
 * or an auth error, clears both static fields; an error also shows a dialog.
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

import java.util.ArrayList;

class OneDriveAuthListener implements LiveAuthListener {

	private final Activity activity;

	final OneDriveCloud owner;

	OneDriveAuthListener(OneDriveCloud owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onAuthError(LiveAuthException exception, Object userState) {
		// Clearing both fields makes the connection checks in OneDriveCloud fail until a later
		// login succeeds.
		OneDriveCloud.connectClient = null;
		OneDriveCloud.session = null;
		CloudUtils.showCloudChangeDialog(activity, R.string.onedrive_error_title,
				R.string.onedrive_error_message);
	}

	@Override
	public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
		if (status == LiveStatus.CONNECTED) {
			OneDriveCloud.session = session;
			owner.running = true;
			OneDriveCloud.connectClient = new LiveConnectClient(session);
			OneDriveCloud instance = OneDriveCloud.getInstance();
			Context context = activity.getApplicationContext();
			CloudSyncTask cloudSyncTask = new CloudSyncTask(instance, context);
			cloudSyncTask.execute();
			instance = OneDriveCloud.getInstance();
			SyncTask initialSync = new SyncTask(instance, null, null, null);
			ArrayList<String> cloudTargets = new ArrayList<String>();
			// SyncTask receives a single empty list as its varargs argument.
			initialSync.execute(new ArrayList[] { cloudTargets });
		} else {
			OneDriveCloud.session = null;
			OneDriveCloud.connectClient = null;
		}
	}
}
