/*
 * Cancel handler for the new-conversation dialog. It closes the dialog and empties the shared
 * recipient selection, so a later dialog starts with no recipients.
 */
package ca.galdanex.camera;

import android.view.View;

class ConversationCancelListener implements View.OnClickListener {
	final NewConversationDialog dialog;
	
	ConversationCancelListener(NewConversationDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();  
		AppState.getInstance().clearSelectedRecipients();
	}

}
