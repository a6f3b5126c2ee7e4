/*
 * Last step of the invite flow. It settles the message and inviter name in shared state and hands
 * the selected recipients to the main activity, which searches conversations and refreshes its
 * tabs. It then resets all invite state and closes the dialog.
 */
package ca.galdanex.camera;

import android.view.View;

import java.util.ArrayList;

class InviteOkListener implements View.OnClickListener {
	final InviteMessageDialog dialog;
	
	InviteOkListener(InviteMessageDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// An empty box falls back to the default text for the chosen language index: 1 picks the
		// zh string, while 0 and any other value pick the en one. A blank line is appended after
		// the text.
		if (dialog.messageBox.getText().toString().isEmpty()){

			AppState.inviteMessage = "";
			switch (AppState.inviteLanguageIndex) {
			case 0:
				AppState.inviteMessage += dialog.getActivity().getResources().getString(R.string.defaultInviteMsg_en) + "\r\n\r\n ";
			break;
			case 1:
				AppState.inviteMessage += dialog.getActivity().getResources().getString(R.string.defaultInviteMsg_zh) + "\r\n\r\n ";
			break;
			default:
				AppState.inviteMessage += dialog.getActivity().getResources().getString(R.string.defaultInviteMsg_en) + "\r\n\r\n ";
			break;
			}

		}
		else
			AppState.inviteMessage = dialog.messageBox.getText().toString();

		// An empty inviter field falls back to the session id.
		if (dialog.inviterIdBox.getText().toString().isEmpty()){
			AppState.inviterName = AppState.getSessionId();
		}
		else
			AppState.inviterName = dialog.inviterIdBox.getText().toString();

		new ArrayList<String>();
		if (InviteMessageDialog.activity != null){
			ArrayList<String> availableEmails = InviteMessageDialog.activity.getAvailableEmails(AppState.getInstance().getSelectedRecipients());
			InviteMessageDialog.activity.searchConversations(availableEmails);
			InviteMessageDialog.activity.refreshTabs();
		} 
		//resetting 
		AppState.getInstance().clearSelectedRecipients();
		AppState.inviteLanguageIndex = -1;
		AppState.inviteMessage = "";
		AppState.inviterName = "";
		AppState.pathR = "";    
		dialog.dismiss();
	}

}
