/*
 * Handles the cancel button of the new-album dialog by only clearing focus from the name field;
 * the selection and page state are left as they were.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.widget.EditText;

class AlbumCreateCancelListener implements DialogInterface.OnClickListener {

	final GalleryItemClickListener parent;
	
	private final EditText nameInput;

	AlbumCreateCancelListener(GalleryItemClickListener parent, EditText nameInput) {
		this.parent = parent;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		nameInput.clearFocus();
	}

}
