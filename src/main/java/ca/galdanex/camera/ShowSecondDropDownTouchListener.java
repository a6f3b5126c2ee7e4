/*
 * Touch listener that opens the durationInput drop-down on the settings screen and enables the
 * shared DropdownAdapter. It returns false, so the field still receives the touch itself.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;

class ShowSecondDropDownTouchListener implements android.view.View.OnTouchListener{
	final ContactSettingsActivity activity;
	private final DropdownAdapter dropDownHelper;
	ShowSecondDropDownTouchListener(ContactSettingsActivity activity, DropdownAdapter dropDownHelper) {
		this.activity = activity;
		this.dropDownHelper = dropDownHelper;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.durationInput.showDropDown();
		dropDownHelper.setDropdownEnabled(true);
		return false;
	}	
}
