/*
 * Next handler for the language dialog. It closes the dialog and opens the invite-message dialog,
 * leaving the chosen language index in shared state for that step.
 */
package ca.galdanex.camera;

import android.view.View;

class OpenInviteMsgListener implements View.OnClickListener {
	final LanguageSelectDialog dialog;
	
	OpenInviteMsgListener(LanguageSelectDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		
		new InviteMessageDialog().show(dialog.getFragmentManager(), "InviteMsgInput");

	}

}
