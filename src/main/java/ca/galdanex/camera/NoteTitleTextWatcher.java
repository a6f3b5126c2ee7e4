/*
 * Mirrors NoteBodyTextWatcher for the title field, re-checking the save button after each title
 * edit.
 */
package ca.galdanex.camera;

import android.text.Editable;
import android.text.TextWatcher;

class NoteTitleTextWatcher implements TextWatcher {
	final NoteEdit edit;

	NoteTitleTextWatcher(NoteEdit edit)
	{
		this.edit = edit;
	}
	@Override
	public void afterTextChanged(Editable editable) {
		// This is the same rule with the roles swapped: the new title comes from the edit and the
		// body from bodyInput, and an empty body always disables saving.
		if((editable.toString().equals(edit.noteTitle)&&edit.bodyInput.getText().toString().equals(edit.savedBody))||edit.bodyInput.getText().toString().equals("")) {
			edit.saveButton.setEnabled(false);
		}
		else {
			edit.saveButton.setEnabled(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
