package ca.galdanex.camera;

import android.content.DialogInterface;

/**
 * No button: sets ignoreDefaultSettings to false, then opens the file picker.
 */
class ConfirmNoListener implements DialogInterface.OnClickListener{
	final ContactMessageActivity2 activity;
	ConfirmNoListener(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.ignoreDefaultSettings = false;
		activity.startFilePicker();
	}
}
