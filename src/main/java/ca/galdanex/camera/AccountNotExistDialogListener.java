/*
 * Positive-button listener for the account-not-found alert that LoginTask shows; it keeps a
 * reference to that task.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class AccountNotExistDialogListener implements DialogInterface.OnClickListener {
	final LoginTask loginTask;

	AccountNotExistDialogListener(LoginTask loginTask) {
		this.loginTask = loginTask;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
	}
}
