/*
 * Touch listener that opens the allowedViewsInput drop-down on the settings screen and enables the
 * shared DropdownAdapter. It returns false, so the field still receives the touch itself.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;

class ShowDropDownTouchListener implements android.view.View.OnTouchListener{
	final ContactSettingsActivity activity;
	private final DropdownAdapter dropDownHelper;
	
	ShowDropDownTouchListener(ContactSettingsActivity activity, DropdownAdapter dropDownHelper) {
		this.activity = activity;
		this.dropDownHelper = dropDownHelper;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.allowedViewsInput.showDropDown();
		dropDownHelper.setDropdownEnabled(true);
		return false;
	}	
}
