/*
 * Shows nearby users as checkbox rows. Each row is labelled with element 2 of its string array and
 * is ticked when that same array is in selectedUsers. Both lists belong to the dialog, so ticking
 * a box changes the dialog's selection directly.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class ContactListAdapter
        extends ArrayAdapter
{
    private final Context context;
    ArrayList selectedUsers;
    private ArrayList nearbyUsers;
    final ContactDiscoveryDialog dialog;

    public ContactListAdapter(ContactDiscoveryDialog dialog, Context context, ArrayList nearbyUsers, ArrayList selectedUsers)
    {
        super(context, R.layout.listitem_checkbox, nearbyUsers);
        this.dialog = dialog;
        this.context = context;
        this.nearbyUsers = nearbyUsers;
        this.selectedUsers = selectedUsers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is; only new rows are inflated.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listitem_checkbox, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.person_name)).setText(((String[]) this.nearbyUsers.get(position))[2]);
        String[] user = (String[]) this.nearbyUsers.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.person_checkbox);
        // The old listener is removed first, so setting a recycled checkbox's state does not add
        // or remove the previous row's user.
        checkBox.setOnCheckedChangeListener(null);
        // contains compares arrays by identity, so only the exact instance from nearbyUsers counts
        // as selected.
        checkBox.setChecked(this.selectedUsers.contains(user));
        // A new listener is bound to this row's array each time the row is shown.
        checkBox.setOnCheckedChangeListener(new ContactCheckListener(this, user));
        return convertView;
    }

}
