/*
 * Next handler for the new-contact dialog. It checks the input for the current mode, makes it the
 * only selected recipient, and opens the language dialog, which returns here on Back.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Toast;

class NewContactNextListener implements View.OnClickListener {
	final NewContactDialog dialog;
	
	NewContactNextListener(NewContactDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String nextEmail;
		if (NewContactDialog.inputMode == 0){ // email input mode
			nextEmail =dialog.emailInput.getText().toString();
			// Any entry shorter than four characters, including an empty one, shows a toast and
			// keeps the dialog open.
			if (nextEmail == "" ||nextEmail.length()<4){ //invalid input
				String message = dialog.getActivity().getApplicationContext().getResources().getString(R.string.noemailinput);
				Toast.makeText(dialog.getActivity(), message,
						Toast.LENGTH_LONG).show();
				return;
			}

		}else{ //cell number input mode
			if (dialog.phoneInput.getText().toString() == "" ||dialog.phoneInput.getText().toString().length()<4){ //invalid input
				String message = dialog.getActivity().getApplicationContext().getResources().getString(R.string.nocellnumberinput);
				Toast.makeText(dialog.getActivity(), message,
						Toast.LENGTH_LONG).show();
				return;
			}
			// A cell number is stored as number@countryCode; for example, 5550100 with code 1
			// becomes 5550100@1.
			nextEmail = dialog.phoneInput.getText().toString() + "@" + dialog.countryCode;
		}
		AppState.getInstance().clearSelectedRecipients();
		AppState.getInstance().addSelectedRecipient(nextEmail);
		new LanguageSelectDialog(true).show(dialog.getFragmentManager(), "LangSelect");
		dialog.dismiss();
	}

}
