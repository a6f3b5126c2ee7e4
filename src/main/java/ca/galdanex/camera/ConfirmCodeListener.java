/*
 * Handles the confirm button of the SMS code dialog. A code equal to the stored AppState code
 * locks the dialog and starts account registration; any other input shows a short toast and leaves
 * the dialog open.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

class ConfirmCodeListener implements View.OnClickListener {
	final CheckCellNumberTask outer;
	private final EditText codeInput;
	private final TextView textsmscome;
	private final Button cancel;
	private final TextView resendsms; 
	private final Button confirm;
	ConfirmCodeListener(CheckCellNumberTask outer, EditText code, TextView textsmscome, Button cancel, TextView resendsms, Button confirm) {
		this.outer = outer;
		this.codeInput = code;
		this.textsmscome = textsmscome;
		this.cancel = cancel;
		this.resendsms = resendsms; 
		this.confirm = confirm;
	}
    @Override
	public void onClick(View v) {
		
		// Compared as exact strings, so typed spaces or extra characters make the match fail.
		if (codeInput.getText().toString().equals(String.valueOf(AppState.phoneVerificationCode))) {
			outer.activity.progressBar.setVisibility(View.VISIBLE);
			textsmscome.setText(R.string.IsCreating);
			// Hiding the buttons and disabling input stops the user from resubmitting or leaving
			// while registration runs.
			confirm.setVisibility(View.GONE);
			resendsms.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			codeInput.setEnabled(false);
			
			RegisterCellNumberTask mRegisterTask = new RegisterCellNumberTask(outer.activity, outer.activity);
			mRegisterTask.execute(new String[0]);
		}
		else {
			String error = outer.activity.getApplicationContext().getString(R.string.smserror);
			String trust = outer.activity.getApplicationContext().getString(R.string.smscheck);
			String displayWords = error + " " + trust;
			Toast.makeText(outer.activity.getApplicationContext(), displayWords, Toast.LENGTH_SHORT).show();
		}
	}
}
