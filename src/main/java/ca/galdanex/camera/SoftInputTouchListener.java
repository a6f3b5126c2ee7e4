/*
 * A touch handler on dropdown rows. On the first touch-down while the adapter flag is set, it
 * toggles the soft keyboard and clears the flag. Later row touches leave the keyboard alone until
 * a field touch sets the flag again.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SoftInputTouchListener implements View.OnTouchListener {

    final DropdownAdapter adapter;

    SoftInputTouchListener(DropdownAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && adapter.dropdownEnabled) {
            InputMethodManager imm = (InputMethodManager) adapter.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            adapter.dropdownEnabled = false;
        }
        // Returns false so the row still gets the touch and can be selected.
        return false;
    }
}
