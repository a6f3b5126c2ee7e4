package ca.galdanex.camera;

import android.content.DialogInterface;

/**
 * Yes button: sets ignoreDefaultSettings to true, then opens the file picker.
 */
class ConfirmYesListener implements DialogInterface.OnClickListener{
	final ContactMessageActivity2 activity;
	ConfirmYesListener(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.ignoreDefaultSettings = true;
		activity.startFilePicker();
	}
}
