/*
 * Keeps at most one of the three nested date groups open. Expanding one group collapses the other
 * two.
 */
package ca.galdanex.camera;

import android.widget.ExpandableListView;

@SuppressWarnings("rawtypes")
class GroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	final SearchExpandableAdapter self;

	GroupExpandListener(SearchExpandableAdapter searchExpandableAdapter) {
		self = searchExpandableAdapter;
	}

	public void onGroupExpand(final int groupPosition) {
		// Positions other than 0, 1 and 2 match no case and collapse nothing.
		switch (groupPosition) {
		case 0: self.groupList.collapseGroup(1);
		self.groupList.collapseGroup(2);
		break;
		case 1: self.groupList.collapseGroup(0);
		self.groupList.collapseGroup(2);
		break;		
		case 2: self.groupList.collapseGroup(0);
		self.groupList.collapseGroup(1);
		break;	
		}
	}
}
