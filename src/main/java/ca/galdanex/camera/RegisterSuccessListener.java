/*
 * After an email registers, the OK click sets the activity's pending transition animation, stores
 * the entered email and password in AppState as the login, and finishes the form. The transition
 * is set before finish so that finishing the activity uses that animation pair.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class RegisterSuccessListener implements DialogInterface.OnClickListener {

	final RegisterAccountTask task;

	RegisterSuccessListener(RegisterAccountTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ActivityTransitions transition = new ActivityTransitions();
		transition.appearTopLeft(task.activity);
		AppState.getInstance().setLoginEmail(
				task.activity.email.getText().toString());
		AppState.getInstance().setLoginPassword(
				task.activity.password.getText().toString());
		task.activity.finish();

	}
}
