/*
 * Dialog button handler that only cancels the dialog of the wrapped PhotoInfoDialogFragment,
 * without re-tapping the image.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class DoneClickListener implements DialogInterface.OnClickListener {
	
	final PhotoInfoDialogFragment dialog;
	
    DoneClickListener(PhotoInfoDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getDialog().cancel();
	}

}
