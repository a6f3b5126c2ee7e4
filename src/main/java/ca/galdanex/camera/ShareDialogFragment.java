package ca.galdanex.camera;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import ca.galdanex.sync.CountSizePair;

/**
 * The friend picker used to share content, such as a secure photo, into the conversation with
 * the chosen friends instead of only creating the conversation.
 */
public class ShareDialogFragment extends NewConversationDialog {
	/**
	 * The activity whose content is being shared.
	 */
	public static Activity hostActivity = null;
	/**
	 * View limit and duration the shared copy keeps.
	 */
	public static CountSizePair shareSettings = new CountSizePair(-1, -1L);

	/**
	 * @param newConversation true to only create the conversation, as NewConversationDialog does
	 */
	public ShareDialogFragment(boolean newConversation) {
		secureMode = !newConversation;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The shared copy is stored with these settings.
		AppState.stateS = shareSettings.count;
		AppState.timestamp = shareSettings.bytes;
		return super.onCreateDialog(savedInstanceState);
	}
}
