/*
 * Dialog button handler that finishes the activity hosting the given ConfirmDialogFragment.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    
    final ConfirmDialogFragment self;
    
    ExitOnClickListener (ConfirmDialogFragment self) {
    	this.self = self;
    }

    @Override
	public void onClick(DialogInterface dialog, int which) {
		Activity activity = self.getActivity();
		activity.finish();
	}
}
