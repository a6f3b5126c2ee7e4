/*
 * Positive-button listener for the network error alert that LoginTask shows; it keeps a reference
 * to that task.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class NetworkErrorDialogListener implements DialogInterface.OnClickListener {
	final LoginTask loginTask;

	NetworkErrorDialogListener(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
