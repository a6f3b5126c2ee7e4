/*
 * Handles Continue in the invalid-email dialog. It shows the progress bar, starts a fresh
 * RegisterAccountTask with email validation set to "no" (0), and disables the create button until
 * that task's result re-enables it.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.view.View;

class ResendVerificationListener  implements DialogInterface.OnClickListener{
	
	final RegisterAccountTask task;
	
	ResendVerificationListener (RegisterAccountTask task){
		this.task=task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.activity.progressBar.setVisibility(View.VISIBLE);
		new RegisterAccountTask(task.activity, task.appContext, 0).execute(new String[0]);
		task.activity.createAccountButton.setEnabled(false);
	}
}
