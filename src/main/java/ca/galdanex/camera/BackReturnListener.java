/*
 * Handles the Back button of the invalid-email dialog; it keeps its RegisterAccountTask but does
 * nothing on click, so the dialog just closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class BackReturnListener implements DialogInterface.OnClickListener{
	
	final RegisterAccountTask task;
	
	BackReturnListener (RegisterAccountTask task){
		this.task=task;
	}
	

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	
	}
}
