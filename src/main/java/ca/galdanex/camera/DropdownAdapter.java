/*
 * An array adapter for dropdown suggestions that attaches a touch listener to every row view it
 * returns. The dropdownEnabled flag lets the first touch-down on a row toggle the soft keyboard.
 * After that the rows leave the keyboard alone until the field's touch listener sets the flag
 * again.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class DropdownAdapter extends ArrayAdapter {

    boolean dropdownEnabled = true;

    public DropdownAdapter(Context context, int resource, String[] places) {
        super(context, resource, places);
    }

    public void setDropdownEnabled(boolean bool) {
        dropdownEnabled = bool;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        v.setOnTouchListener(new SoftInputTouchListener(this));
        return v;
    }
}
