/*
 * Cancel handler for the new-contact dialog. It closes the dialog and clears the recipient
 * selection, invite language, message, inviter name and pathR in shared state.
 */
package ca.galdanex.camera;

import android.view.View;

class NewContactCancelListener implements View.OnClickListener {
	final NewContactDialog dialog;
	
	NewContactCancelListener(NewContactDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();  
		AppState.getInstance().clearSelectedRecipients();
		AppState.inviteLanguageIndex = -1;
		AppState.inviteMessage = "";
		AppState.inviterName = "";
		AppState.pathR = "";
	}

}
