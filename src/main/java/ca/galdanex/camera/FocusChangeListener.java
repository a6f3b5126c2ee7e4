/*
 * Focus listener that shows the activity's bottom bar whenever the watched view gains focus;
 * losing focus does nothing.
 */
package ca.galdanex.camera;

import android.view.View;

class FocusChangeListener implements android.view.View.OnFocusChangeListener{
	final ContactMessageActivity2 activity;
	
	FocusChangeListener(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if(hasFocus)
		{
			activity.showBottomBar();
		}
	}
}
