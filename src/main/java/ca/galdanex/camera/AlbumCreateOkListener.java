/*
 * Handles the confirm button of the new-album dialog. A name already in the activity's
 * selectedList, or an empty name, gets a toast. Otherwise the selected items are sent to that
 * album and the gallery returns to its top page.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import ca.galdanex.camera.request.AddToAlbumRequest;

class AlbumCreateOkListener implements DialogInterface.OnClickListener {

	final GalleryItemClickListener parent;
	
	private final EditText nameInput;

	AlbumCreateOkListener(GalleryItemClickListener parent, EditText nameInput) {
		this.parent = parent;
		this.nameInput = nameInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String albumName = nameInput.getText().toString();
		for (int k = 0; k < parent.galleryActivity.selectedList.size(); k++) {
		}

		// The existence check runs before the empty check and uses List.contains, so matching is
		// exact and case-sensitive.
		if (parent.galleryActivity.selectedList.contains(albumName)) {
			String hint = parent.galleryActivity.getResources()
					.getString(
							R.string.AlbumExist);
			Toast.makeText(parent.galleryActivity, hint,
					Toast.LENGTH_LONG).show();
		} else if (albumName.length() < 1) {
			String hint = parent.galleryActivity.getResources()
					.getString(
							R.string.Albumneedname);
			Toast.makeText(parent.galleryActivity, hint,
					Toast.LENGTH_LONG).show();
		} else {
			// create album
			AppState state = AppState.getInstance();
			// Pick mode is switched off before the request and page reset, so later gallery taps
			// no longer take the album-pick branch.
			AppState.albumPickMode = false;

			new AddToAlbumRequest(
					parent.galleryActivity.getApplicationContext(),
					parent.galleryActivity.selectedItems, albumName).send();

			// goto top page
			AppState.back2Top();

			state.setPageMode(4);
			parent.galleryActivity.pushCurrentView();
			
		}
		nameInput.clearFocus();
	}
	
}
