/*
 * Dialog button listener bound to a contact adapter; clicking it runs no code, as its callback
 * body is empty.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class ConfirmDialogListener2 implements DialogInterface.OnClickListener {
	final ContactAdapter owner;
	ConfirmDialogListener2(ContactAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Here for null action
	}	
}
