/*
 * Opens GalleryActivity when the quick-photo page is tapped.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.view.View;

class QuickPhotoClickListener implements View.OnClickListener {
	final QuickPhotoFragment fragment;
	QuickPhotoClickListener(QuickPhotoFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity().getApplicationContext(),GalleryActivity.class);
		// Started through the host activity with request code 8, the same code the note and
		// message pages use.
		fragment.getActivity().startActivityForResult(intent, 8);
	}
}
