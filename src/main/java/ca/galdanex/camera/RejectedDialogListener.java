/*
 * Positive-button listener for LoginTask's login-rejected alert; it keeps a reference to the task
 * that created it.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class RejectedDialogListener implements DialogInterface.OnClickListener {
	final LoginTask loginTask;

	RejectedDialogListener(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
