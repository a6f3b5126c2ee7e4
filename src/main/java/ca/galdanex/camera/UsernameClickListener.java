/*
 * Selects the contact at a position in the first visible group as the sole recipient, then opens
 * the language selection dialog.
 */
package ca.galdanex.camera;

import android.app.DialogFragment;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class UsernameClickListener implements View.OnClickListener {
	private final int position;
	final ContactAdapter owner;
	
	UsernameClickListener(ContactAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}
	
	/**
	 * Brings up language select menu
	 */
	@Override
	public void onClick(View v) {
		ArrayList<HashMap<String, String>> group_fix = (ArrayList<HashMap<String, String>>) owner.visibleGroups.get(owner.groupNames[0]);
		HashMap<String, String> item = group_fix.get(position);
		String userName = item.get("USERNAME");

		AppState appState = AppState.getInstance();
		// Clearing first leaves this username as the only selected recipient.
		appState.clearSelectedRecipients();
		appState.addSelectedRecipient(userName);

		DialogFragment languageselect = new LanguageSelectDialog(false);
		languageselect.show(owner.activity.getActivity().getFragmentManager(), "LangSelect");			
	}
}
