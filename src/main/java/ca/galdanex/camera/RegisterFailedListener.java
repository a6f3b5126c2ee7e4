/*
 * Handles the OK button of the account-creation failure dialog; it keeps its task but does nothing
 * on click, so the dialog just closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class RegisterFailedListener implements DialogInterface.OnClickListener{
	
final RegisterAccountTask task;
	
	RegisterFailedListener(RegisterAccountTask task){
		this.task=task;
	}
	

	
	@Override
	public void onClick(DialogInterface dialog, int which) {
						
	
	}
}
