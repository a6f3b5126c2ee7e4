/*
 * Finds the view in the container whose content description matches the given text. If one exists,
 * it appends a new TrackListPopup holding the mores hint to the activity's headerItems and shows
 * it anchored to that view. When nothing matches, the run does nothing.
 */
package ca.galdanex.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;

/**
 * {@link Runnable} that tracks the overflow menu button in the action bar.
 */
class AddMoreButtonRunnable implements Runnable {

	final GalleryActivity galleryActivity;
	
	private final ViewGroup container;

	private final String text;

	AddMoreButtonRunnable(GalleryActivity galleryActivity, ViewGroup view, String text) {
		this.galleryActivity = galleryActivity;
		this.container = view;
		this.text = text;
	}

	@Override
	public void run() {
		ArrayList<View> menuButton = new ArrayList<View>();
		container.findViewsWithText(menuButton, this.text,
				View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		if (!menuButton.isEmpty()) {
			ImageButton button = (ImageButton) (menuButton.get(0));
			// The size is read before the add, so index points at the popup that is appended next.
			int index = galleryActivity.headerItems.size();
			galleryActivity.headerItems.add(new TrackListPopup(galleryActivity));
			String hint = galleryActivity.getString(R.string.mores);
			((TrackListPopup) galleryActivity.headerItems.get(index)).addTrack(hint);
			((TrackListPopup) galleryActivity.headerItems.get(index)).show(button);
		}
	}
}
