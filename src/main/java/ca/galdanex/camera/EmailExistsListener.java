/*
 * Handles the Back button of the email-exists dialog; it keeps its task but does nothing on click,
 * so the dialog just closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class EmailExistsListener implements DialogInterface.OnClickListener{

	final RegisterAccountTask task;
	
	EmailExistsListener (RegisterAccountTask task){
		this.task=task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
