/*
 * Applies a contact rename typed into an input view. When the new name differs from the original,
 * the database helper is asked to change the stored name while its instance is locked. The row's
 * map is then updated, the adapter refreshed and a message-list task started.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageListWithErrorTask;

import java.util.HashMap;

class RenameClickListener implements View.OnClickListener {
	private final TextView inputView;
	private final String originalName;
	private final HashMap userData;
	final ContactAdapter owner;

	RenameClickListener(ContactAdapter owner, TextView tv, String originalName, HashMap map) {
		this.owner = owner;
		this.inputView = tv;
		this.originalName = originalName;
		this.userData = map;
	}
	
	/**
	 * Applies the rename.
	 */
	@Override
	public void onClick(View v) {
		DatabaseHelper db = DatabaseHelper.getInstance(owner.context);
		// The view passed in must be an EditText, or this cast throws ClassCastException.
		String newName = ((EditText) inputView).getEditableText().toString();

		// Same name, no need to change
		if (!newName.equals(originalName)) {
			boolean userExists = false;
			synchronized (db) {
				userExists = db.changeUserEmail(originalName, newName);
			}

			// A true result keeps the original name, sets both type keys to "6" and shows a toast
			// such as "<newName> <exists message>"; otherwise the new name is stored and the
			// after-type becomes "3".
			if (userExists) {
				// Change already exist, abort changes
				userData.put("USERNAME", originalName);
				userData.put("USERTYPEBEFORE", String.valueOf(6));
				userData.put("USERTYPEAFTER", String.valueOf(6));
				
				// Toast
				Toast toast = Toast.makeText(owner.activity.getActivity(),
						new StringBuilder().append(newName).append(" ").append(
								owner.activity.getActivity().getResources().getString(
										R.string.contact_list_fix_user_exist)).toString(),
						Toast.LENGTH_SHORT);
				
				toast.show();
			} else {
				userData.put("USERNAME", newName);
				userData.put("USERTYPEBEFORE", String.valueOf(6));
				userData.put("USERTYPEAFTER", String.valueOf(3));
			}
			owner.notifyDataSetChanged();
			
			MessageListWithErrorTask messageSend = new ca.galdanex.sync.MessageListWithErrorTask();
			messageSend.execute();
		}
	}
}
