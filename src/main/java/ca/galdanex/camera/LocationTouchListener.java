/*
 * Opens the location suggestion list whenever its field is touched. It also sets the adapter flag
 * again so the next row touch toggles the keyboard. Returning false leaves the touch to the
 * field's own handling.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class LocationTouchListener implements View.OnTouchListener {

    final GroupTaggingDialog fragment;
    private final AutoCompleteTextView locationView;
    private final DropdownAdapter adapter;

    LocationTouchListener(GroupTaggingDialog fragment, AutoCompleteTextView locationView, DropdownAdapter adapter) {
        this.fragment = fragment;
        this.locationView = locationView;
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        locationView.showDropDown();
        adapter.setDropdownEnabled(true);
        return false;
    }
}
