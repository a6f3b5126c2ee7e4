/*
 * Handles the note save button by writing the note and then closing the editor.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.view.View;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

class NoteSaveClickListener implements View.OnClickListener {
	final NoteEdit edit;
	NoteSaveClickListener(NoteEdit edit)
	{
		this.edit = edit;
	}

	@Override
	public void onClick(View view) {
		// The note is written only when an AES key exists for this user, but the editor closes
		// with RESULT_OK either way.
		if (DatabaseHelper.hasAesKey(edit.getApplicationContext(), SyncUtils.getSecretHash(), AppState.getInstance().getUserName())) {
			edit.saveNote();
		}
		edit.setResult(Activity.RESULT_OK);
		edit.finish();
	}
}
