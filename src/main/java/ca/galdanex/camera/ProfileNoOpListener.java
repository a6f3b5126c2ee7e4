/*
 * A click listener whose onClick does nothing; it keeps the profile activity it was built with.
 */
package ca.galdanex.camera;

import android.view.View;

class ProfileNoOpListener implements View.OnClickListener {
	final ProfilePageActivity activity;
	
	ProfileNoOpListener(ProfilePageActivity profilePageActivity) {
		this.activity = profilePageActivity;
	}

	@Override
	public void onClick(View v) {
		//do nothing
	}
};
