/*
 * Done handler for the new-conversation dialog. With nothing ticked it only shows a toast, and in
 * secure mode it asks secureActivity to save its image. Otherwise it records a shared conversation
 * for the selection in the database, refreshes the main tabs and starts sync. It then filters the
 * first tab to the new conversation, clears the selection and closes the dialog.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

class NewConversationListener implements View.OnClickListener {
	final NewConversationDialog dialog;
	private final FriendListAdapter friendList;
	private final DatabaseHelper dbh;
	
	NewConversationListener(NewConversationDialog dialog, FriendListAdapter friendList, DatabaseHelper dbh){
		this.dialog = dialog;
		this.friendList = friendList;
		this.dbh = dbh;
		
	}
	@Override
	public void onClick(View v) {
		ArrayList<String> selected = friendList.getSelected();
		if (selected.size() == 0){
			String message = dialog.getActivity().getResources().getString(R.string.NoMatchingQMFriend);
			Toast.makeText(dialog.getActivity(), message,
					Toast.LENGTH_LONG).show();
		}else{
			if (dialog.secureMode){
				if (NewConversationDialog.secureActivity != null){
					NewConversationDialog.secureActivity.saveSecureImage();
				}
			}else{
				boolean hasNewMember = false;
				
				ArrayList<String> inviteEmail = new ArrayList<String>();
				try{
					synchronized(dbh){
	                    inviteEmail = dbh.getEmailIds(AppState.getInstance().getSelectedRecipients());
					}
				}catch(Exception e){
					// keep the empty list; the size check below falls back to the selection
				}
				// When the looked-up ids do not match the selection in count, the raw selection is
				// used instead. hasNewMember is then set, which passes 5 rather than 0 to
				// shareVfWithRecipients.
				if (inviteEmail.size() != AppState.getInstance().getSelectedRecipients().size()){
                    inviteEmail = AppState.getInstance().getSelectedRecipients();
                    hasNewMember = true;
                }
				
				String receiver = DatabaseHelper.joinEncodedRecipients(AppState.getInstance().getEmailId(), AppState
						.getInstance().getSelectedRecipients());

				ArrayList<String> colors = new ArrayList<String>();
				// One colour string per invitee, all the same.
				for (int i=0; i<inviteEmail.size();i++){
					colors.add("#33B5E5");
				}
				String author = AppState.getInstance().getEmailId();
				DatabaseHelper link = DatabaseHelper.getInstance(dialog.getActivity().getApplicationContext());
				try {
					synchronized(link)
					{
						// buildHashedName(author, inviteEmail, 0) is computed again for
						// filterFirstTab below, so both calls need the same inputs to refer to the
						// same conversation.
						link.shareVfWithRecipients(AppState.getInstance().getEmailId(), DatabaseHelper.buildHashedName(author, inviteEmail, 0),
								hasNewMember?5:0, receiver, 0, "", inviteEmail, colors,
								new ArrayList<String>(), -1,-1L);
						
						link.closeReadableDatabase();
					}
				} catch (Exception e) {
					// A database failure leaves the dialog open and the selection intact.
					return;
				}
				if (NewConversationDialog.activity!=null)
					NewConversationDialog.activity.refreshTabs();

				SyncUtils.startSyncTasks();
				if (NewConversationDialog.activity!=null)
					NewConversationDialog.activity.pagerAdapter.filterFirstTab(DatabaseHelper.buildHashedName(author, inviteEmail, 0));

				AppState.getInstance().clearSelectedRecipients();
				dialog.dismiss();  

			}
		}


	}

}
