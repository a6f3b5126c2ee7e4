/*
 * On click, shows a CloudInterfaceDialog tagged "SelectCloud" through the profile activity's
 * fragment manager, with that activity set as its dismiss listener.
 */
package ca.galdanex.camera;

import android.view.View;

class SelectCloudClickListener implements View.OnClickListener {
	final ProfilePageActivity activity;
	
	SelectCloudClickListener(ProfilePageActivity profilePageActivity) {
		this.activity = profilePageActivity;
	}

	@Override
	public void onClick(View v) {
		CloudInterfaceDialog cloudDialog = new CloudInterfaceDialog();
		cloudDialog.setDismissListener(activity);
		cloudDialog.show(activity.getFragmentManager(), "SelectCloud");
	}
};
