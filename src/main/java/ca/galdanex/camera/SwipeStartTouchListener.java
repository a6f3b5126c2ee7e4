/*
 * Records in downX the x position where each touch starts. It always returns false, so the view
 * still handles the touch itself.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;

class SwipeStartTouchListener implements View.OnTouchListener {

	final GalleryActivity galleryActivity;
	
	float downX;

	SwipeStartTouchListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();

			break;
		default:
			break;
		}
		return false;
	}
}
