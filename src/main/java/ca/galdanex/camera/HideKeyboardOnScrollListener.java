/*
 * Touch listener for the message screen that hides the soft keyboard and shows the activity's
 * bottom bar on drag movement. Down, up and other actions pass through untouched.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardOnScrollListener implements android.view.View.OnTouchListener{
	final ContactMessageActivity2 activity;
	HideKeyboardOnScrollListener(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
        // ACTION_MOVE arrives many times during one drag, so the hide call and showBottomBar
        // repeat for each move event.
        case MotionEvent.ACTION_MOVE:        	
        	InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);	
    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		activity.showBottomBar();
           break;          
        }
        // Never consumes the event, so scrolling and taps on the view keep working.
        return false; // return false so that onClick method will be called
	}	
}
