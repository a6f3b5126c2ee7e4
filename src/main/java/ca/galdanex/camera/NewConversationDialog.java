/*
 * Dialog fragment for picking existing friends to start a conversation with. It loads the friends'
 * login e-mails from the database and shows them in a FriendListAdapter that filters as the search
 * box changes. That adapter is given AppState's selected-recipients list, so ticking rows edits
 * the shared selection. Done hands off to NewConversationListener, Cancel and dialog cancel clear
 * the selection, and the add-friends link switches to the new-contact dialog.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

/**
 * Dialog for picking friends to start a new conversation with.
 * 
 * 
 */
public class NewConversationDialog extends DialogFragment {
	public static QMessageActivity activity = null;
	public static FullScreenSecureActivity secureActivity = null;
	/**
	 * When true, Done asks secureActivity to save its image instead of creating a conversation.
	 */
	protected boolean secureMode = false;
	

	private void setupViews(LinearLayout layout) {

		EditText text = (EditText) layout.findViewById(R.id.edit_text_search);
		Button ok = (Button) layout.findViewById(R.id.share_next);
		Button cancel = (Button) layout.findViewById(R.id.share_cancel);
		TextView addFriend = (TextView) layout.findViewById(R.id.share_add_friends);

		DatabaseHelper dbh = DatabaseHelper.getInstance(this.getActivity().getApplicationContext());
		ArrayList<String> emails = null;
		// Reads the type-0 login e-mail records while holding the helper's monitor and keeps only
		// their LOGINEMAIL field.
		synchronized(dbh){
			ArrayList emailRecords = dbh.getLoginEmailsByType(0);
			emails = SyncUtils.extractField(emailRecords, "LOGINEMAIL");
		}
		
		ListView emailList = (ListView) layout.findViewById(R.id.accountList);
		FriendListAdapter friendList = new FriendListAdapter(this.getActivity(), emails, AppState.getInstance().getSelectedRecipients());
		// The adapter is both the search box's watcher and the list's adapter, so typing refilters
		// the list directly.
		text.addTextChangedListener(friendList);
		emailList.setAdapter(friendList);


		ok.setText(R.string.Done);

		ok.setOnClickListener(new NewConversationListener(this, friendList, dbh));
		cancel.setOnClickListener(new ConversationCancelListener(this));
		addFriend.setOnClickListener(new AddFriendsListener(this));




	}

	@Override
	public void onCancel(DialogInterface dialog) {  
		dismiss();  
		AppState.getInstance().clearSelectedRecipients();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Clears the selection before the adapter receives the shared list, so each newly built
		// dialog starts with nothing ticked.
		AppState.getInstance().clearSelectedRecipients();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		LayoutInflater li = (LayoutInflater) this.getActivity().getLayoutInflater();
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.dialog_new_conversation, null);

		builder.setView(layout);
		setupViews(layout);

		// Create the AlertDialog object and return it
		return  builder.create();  

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.Chat_with_QM_Friends);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}


}
