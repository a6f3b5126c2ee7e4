/*
 * Opens the event name suggestion list whenever its field is touched. It also sets the adapter
 * flag again so the next row touch toggles the keyboard. Returning false leaves the touch to the
 * field's own handling.
 */
package ca.galdanex.camera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

class EventTouchListener implements View.OnTouchListener {

    final GroupTaggingDialog fragment;
    private final AutoCompleteTextView eventView;
    private final DropdownAdapter adapter;

    EventTouchListener(GroupTaggingDialog fragment, AutoCompleteTextView eventView, DropdownAdapter adapter) {
        this.fragment = fragment;
        this.eventView = eventView;
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        eventView.showDropDown();
        adapter.setDropdownEnabled(true);
        return false;
    }
}
