package ca.galdanex.camera;

import android.content.DialogInterface;

/**
 * No button: sets ignoreDefaultSettings to false, then applies the settings choice.
 */
class ConfirmNoListener implements DialogInterface.OnClickListener{
	final ContactMessageActivity2 activity;
	ConfirmNoListener(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.ignoreDefaultSettings = false;
		activity.applySettingsChoice();
	}
}
