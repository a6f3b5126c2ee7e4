/*
 * Dialog button handler that cancels the dialog, then re-taps the current image view so
 * ImageTapListener redraws the faces and controls.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
	
	final PhotoInfoDialogFragment dialog;
	
	NegativeClickListener (PhotoInfoDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.getDialog().cancel();
		FullScreenViewActivity.currentView.performClick();					
	}

}
