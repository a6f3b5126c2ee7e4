/*
 * Stores the typed invitation text in shared state, closes the message dialog, and opens the
 * language dialog set to return to the new-contact dialog.
 */
package ca.galdanex.camera;

import android.view.View;

class InviteNextListener implements View.OnClickListener{
	final InviteMessageDialog dialog;
	
	InviteNextListener(InviteMessageDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AppState.inviteMessage = dialog.messageBox.getText().toString();
		dialog.dismiss();  
		new LanguageSelectDialog(true).show(dialog.getFragmentManager(), "LangSelect");
	}

}
