/*
 * Touch interceptor for PopupHelper that returns true, consuming every touch before the popup's
 * own handling sees it.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchBlocker implements View.OnTouchListener {
	final PopupHelper popupHelper;
	PopupTouchBlocker(PopupHelper popupHelper) {
		this.popupHelper = popupHelper;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
