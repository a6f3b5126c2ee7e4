/*
 * Handles the Back button of the network-error dialog; it keeps its task but does nothing on
 * click, so the dialog just closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class NetworkErrorListener implements DialogInterface.OnClickListener{
	
	final RegisterAccountTask task;
	
	NetworkErrorListener(RegisterAccountTask task){
		this.task=task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
