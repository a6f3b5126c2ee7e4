/*
 * Touch listener for the settings screen that hides the soft keyboard on every touch action, using
 * the window's focused view. It returns false, so the touched view still handles the event itself.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements android.view.View.OnTouchListener{
	final ContactSettingsActivity activity;
	HideKeyboardTouchListener(ContactSettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);	
		View focusedView = activity.getWindow().getCurrentFocus();
		// Without a focused view there is no window token, so the hide call is skipped.
		if (focusedView != null) {
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		return false;
	}	
}
