/*
 * Turns a drag after a long press into overlay updates and acts only while the PhotoGridAdapter is
 * busy. The adapter's aspectRatio and thumbScale fields hold the last x and y, and isReady marks
 * that a first point has been recorded.
 */
package ca.galdanex.camera;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class GalleryTouchListener implements View.OnTouchListener {

	final GalleryItemLongClickListener longClickListener;

	GalleryTouchListener(GalleryItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		if (((PhotoGridAdapter) ((GridView) v).getAdapter()).isBusy) {
			switch (action) {

			case (MotionEvent.ACTION_MOVE):
				float x = event.getX();
				float y = event.getY();

				if (!((PhotoGridAdapter) ((GridView) v).getAdapter()).isReady) {
					((PhotoGridAdapter) ((GridView) v).getAdapter()).isReady = true;
					((PhotoGridAdapter) ((GridView) v).getAdapter()).aspectRatio = x;
					((PhotoGridAdapter) ((GridView) v).getAdapter()).thumbScale = y;
				} else {
					float oldx = ((PhotoGridAdapter) ((GridView) v).getAdapter()).aspectRatio;
					float oldy = ((PhotoGridAdapter) ((GridView) v).getAdapter()).thumbScale;
					// The deltas are halved: a last x of 200 and a new x of 180 give a changeMag
					// of 10.
					float changeMag = (oldx - x) * 0.5f;
					float yChangeMag = (oldy - y) * 0.5f;
					longClickListener.galleryActivity.updateItemOverlay(changeMag, yChangeMag, ((PhotoGridAdapter) ((GridView) v)
							.getAdapter()).columnSpan);
					((PhotoGridAdapter) ((GridView) v).getAdapter()).aspectRatio = x;
					((PhotoGridAdapter) ((GridView) v).getAdapter()).thumbScale = y;
				}

				return true;
			case (MotionEvent.ACTION_CANCEL):
				return true;
			// Lifting the finger clears both flags, ending the gesture until the next long press
			// arms it again. A cancel is consumed but leaves both flags set.
			case (MotionEvent.ACTION_UP):
				((PhotoGridAdapter) ((GridView) v).getAdapter()).isReady = false;
				((PhotoGridAdapter) ((GridView) v).getAdapter()).isBusy = false;
				
				
				return true;
			default:
				return false;
			}
		} else {
			// Returning false while not busy lets the grid scroll normally.
			return false;
		}
	}
}
