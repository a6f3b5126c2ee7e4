/*
 * Keeps the note's save button in step with the body text after each edit.
 */
package ca.galdanex.camera;

import android.text.Editable;
import android.text.TextWatcher;

class NoteBodyTextWatcher implements TextWatcher {
	final NoteEdit edit;

	NoteBodyTextWatcher(NoteEdit edit)
	{
		this.edit = edit;
	}


	@Override
	public void afterTextChanged(Editable editable) {
		// Saving is disabled when both title and body match the saved note, or when the body is
		// empty; for example, a new title with an empty body still cannot be saved.
		if((edit.titleInput.getText().toString().equals(edit.noteTitle) && editable.toString().equals(edit.savedBody))||editable.toString().equals("")) {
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
