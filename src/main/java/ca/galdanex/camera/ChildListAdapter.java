/*
 * Two-level list adapter for the nested year, month and day list. Group keys come from a list, and
 * each key is looked up in a map whose value is that group's List of strings. Child rows show at
 * most the first ten characters, and group rows use bold text.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class ChildListAdapter extends BaseExpandableListAdapter {

	/**
	 * Each element must be a key in childrenByGroup that maps to a List. Otherwise the child
	 * lookups cannot resolve.
	 */
	private List groups;

	private Map childrenByGroup;
	
	private Activity activity;

	public ChildListAdapter( Activity activity, List groups,Map childrenByGroup) {
		this.activity = activity;
		this.childrenByGroup = childrenByGroup;
		this.groups = groups;
	}
	
	/**
	 * The setters only swap references. Callers call notifyDataSetChanged afterwards, as
	 * ChildClickListener does.
	 */
	public void setGroups(List groups) {
		this.groups = groups;
	}
	public void setChildrenByGroup(Map childrenByGroup) {
		this.childrenByGroup = childrenByGroup;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group position to its key, then indexes that key's list.
		return ((List)childrenByGroup.get(this.groups.get(groupPosition))).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String string = (String) getChild(groupPosition, childPosition);

		if (convertView == null) {
			// A recycled convertView is reused, and only an empty slot inflates child_item.
			convertView = activity.getLayoutInflater().inflate(R.layout.child_item, null, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item);
		// A label of fifteen characters is shown as its first ten, while a label of ten or fewer
		// characters is shown unchanged.
		if (string.length() > 10) {
            tv.setText(string.substring(0, 10));
        } else {
            tv.setText(string);
        }
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return ((List)childrenByGroup.get(this.groups.get(groupPosition))).size();
	}

	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	/**
	 * Ids equal positions, which is what hasStableIds reports as stable.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String string = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inf = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inf.inflate(R.layout.group_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.item);
		tv.setTypeface(null, Typeface.BOLD);
		tv.setText(string);
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

}
