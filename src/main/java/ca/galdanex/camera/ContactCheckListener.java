/*
 * Keeps the adapter's shared selection list in step with one contact row's checkbox. Checking adds
 * that row's name array, and unchecking removes it.
 */
package ca.galdanex.camera;

import android.widget.CompoundButton;

class ContactCheckListener
        implements CompoundButton.OnCheckedChangeListener
{
    final ContactListAdapter adapter;
    private final String[] names;

    ContactCheckListener(ContactListAdapter adapter, String[] user)
    {
        this.adapter = adapter;
        this.names = user;
    }

    @Override
    public void onCheckedChanged(CompoundButton paramCompoundButton, boolean isChecked)
    {
        if (isChecked)
        {
            // add appends even when the array is already in the list.
            adapter.selectedUsers.add(this.names);
        }
        else
        {
            // ArrayList.remove matches with equals, which for an array means the same instance, so
            // only the exact array added for this row is removed.
            adapter.selectedUsers.remove(this.names);
        }
    }
}
