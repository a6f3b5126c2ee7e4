/*
 * Dialog button handler that disconnects the third-party cloud. It closes the dialog, sets
 * CloudUtils.currentCloud to NONE and stores NONE's label as the cloud name for AppState's current
 * email id. It then refreshes the profile display of the host if that is a ProfilePageActivity or
 * MainActivity.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.DialogInterface;

import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudUtils;

class LogoutDialogListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	LogoutDialogListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		CloudUtils.currentCloud = CloudProvider.NONE;
		AccountStore accountManager = AccountStore.getInstance(activity.getApplicationContext());
		accountManager.setThirdPartyCloudName(AppState.getInstance().getEmailId(), CloudProvider.NONE.getLabel());

		if (activity instanceof ProfilePageActivity) {
			((ProfilePageActivity) activity).refreshAccount();
		}
		if (activity instanceof MainActivity) {
			((MainActivity) activity).refreshProfileButton();
		}
	}
}
