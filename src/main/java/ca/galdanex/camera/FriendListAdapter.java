/*
 * Backs a checkable friend list that filters by prefix. The full list and the selection list
 * belong to the caller and are held by reference, so checking a row edits the caller's selection
 * directly. Typing in a watched text field runs onTextChanged, which lowercases the text and calls
 * applyFilter. applyFilter rebuilds filtered from friends and tells the list view to redraw. Each
 * row's checkbox carries its name TextView as its tag, which is how onCheckedChanged learns which
 * name to add or remove.
 */
package ca.galdanex.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class FriendListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        TextWatcher {
    Context context;
    ArrayList<String> friends;
    ArrayList<String> filtered;
    ArrayList<String> selected;
    String filter;

    FriendListAdapter(Context c, ArrayList<String> allFriends, ArrayList<String> selectedFriends) {
        context = c;
        friends = allFriends;
        selected = selectedFriends;
        filtered = new ArrayList<String>();
        filter = "";
        applyFilter();
    }

    /**
     * Keeps, in their original order, the friends whose lowercased name starts with filter. For
     * example, filter "an" keeps "Anna" and "Andy" but not "Dan"; an empty filter keeps every
     * friend.
     */
    public void applyFilter() {
        filtered.clear();
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).toLowerCase(Locale.ENGLISH).startsWith(filter)) {
                filtered.add(friends.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    public ArrayList<String> getSelected() {
        return selected;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.listitem_checkbox, parent, false);
        convertView.setOnClickListener(this);
        CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.person_checkbox);
        // The listener is attached before setChecked, so setting the initial state runs
        // onCheckedChanged. This leaves selected untouched only because the tag is set further
        // down: on a freshly inflated checkbox getTag is null, so the instanceof check fails.
        checkbox.setOnCheckedChangeListener(this);
        if (selected.contains(filtered.get(position))) {
            checkbox.setChecked(true);
        }
        else {
            checkbox.setChecked(false);
        }
        TextView friendName = (TextView)convertView.findViewById(R.id.person_name);
        friendName.setText(filtered.get(position));
        checkbox.setTag(friendName);
        return convertView;
    }

    /**
     * On check, adds the row's name to selected unless it is already there; on uncheck, removes
     * it. Buttons whose tag is not a TextView are ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Object obj = button.getTag();
        if (obj instanceof TextView) {
            if (isChecked) {
                String s = ((TextView)obj).getText().toString();
                if (!selected.contains(s)) {
                    selected.add(s);
                }
            }
            else {
                selected.remove(((TextView)obj).getText().toString());
            }
        }
    }

    /**
     * Tapping anywhere on the row flips its checkbox, which in turn runs onCheckedChanged.
     */
    @Override
    public void onClick(View v) {
        CheckBox checkbox = (CheckBox)v.findViewById(R.id.person_checkbox);
        checkbox.setChecked(!checkbox.isChecked());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // entries are compared in lower case, so the filter is too
        filter = s.toString().toLowerCase(Locale.ENGLISH);
        applyFilter();
    }
}
