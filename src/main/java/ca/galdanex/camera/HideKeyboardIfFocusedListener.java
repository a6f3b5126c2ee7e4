/*
 * Touch listener for the settings screen that hides the soft keyboard from whichever view in the
 * window has focus. It returns false so the touch still reaches the view's own handling.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardIfFocusedListener implements android.view.View.OnTouchListener{
	final ContactSettingsActivity activity;
	HideKeyboardIfFocusedListener(ContactSettingsActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View focusedView = activity.getWindow().getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left alone.
		if(focusedView != null)
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);	
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
		return false;
	}	
}
