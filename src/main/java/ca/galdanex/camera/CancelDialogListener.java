/*
 * Dialog button listener that keeps a reference to its contact adapter; its click callback runs no
 * code.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final ContactAdapter owner;
	CancelDialogListener(ContactAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
