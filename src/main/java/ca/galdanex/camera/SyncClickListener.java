/*
 * Marks the contact at a position in the second visible group as type 4 in the database and starts
 * message-list and credential-check tasks. If the database returns the updated row, it is
 * recategorized and the groups are expanded.
 */
package ca.galdanex.camera;

import android.view.View;

import ca.galdanex.sync.CredentialCheckTask;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.MessageListTask;

import java.util.ArrayList;
import java.util.HashMap;

class SyncClickListener implements View.OnClickListener {
	private final int position;
	final ContactAdapter owner;
	
	SyncClickListener(ContactAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		DatabaseHelper db = DatabaseHelper.getInstance(owner.context);
		// The group is keyed by groupNames[1], and position must be a valid index in it, or get
		// throws.
		ArrayList<HashMap<String, String>> group_fix = (ArrayList<HashMap<String, String>>) owner.visibleGroups.get(owner.groupNames[1]);
		HashMap<String, String> item = group_fix.get(position);
		String userName = item.get("USERNAME");

		HashMap<String, String> itemData = null;
		synchronized (db) {
			itemData = db.updateUserType(userName, 4);
		}

		MessageListTask messageSend = new ca.galdanex.sync.MessageListTask();
		messageSend.execute();
		
		CredentialCheckTask checking = new ca.galdanex.sync.CredentialCheckTask();
		checking.execute();

		// A null row skips recategorizing; otherwise a one-item list goes to categorizeContacts,
		// whose boolean array drives expandGroups.
		if (itemData != null) {
			ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

			items.add(itemData);
			boolean[] result = owner.activity.categorizeContacts(items);
			owner.activity.expandGroups(result);
		}
	}
}
