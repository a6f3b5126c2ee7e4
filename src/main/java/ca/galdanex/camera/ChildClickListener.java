/*
 * Handles taps in the nested year, month and day list that SearchExpandableAdapter builds, and
 * works through that adapter's shared fields. A year or month tap stores the tapped label in
 * AppState, rebuilds the grouped results, refreshes the child adapter and opens the next group. A
 * day tap closes the drawer instead. Every tap then scrolls the gallery grid to the position that
 * the photo adapter reports for the matched label.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Stack;

@SuppressWarnings("rawtypes")
class ChildClickListener implements ExpandableListView.OnChildClickListener {

	final SearchExpandableAdapter self;

	ChildClickListener(SearchExpandableAdapter searchExpandableAdapter) {
		self = searchExpandableAdapter;
	}

	public boolean onChildClick(ExpandableListView parent, View v,
								final int groupPosition, final int childPosition, long id) {
		String totalMonth = "";
		String month = (String) self.childAdapter.getChild(groupPosition,
						childPosition);
		AppState appSt = AppState.getInstance();

		if (groupPosition == 0) { // year
			appSt.setP(month);
			self.buildResultsByGroup();
			// Takes the first listY name that contains the tapped text. If no name contains it,
			// totalMonth stays empty and findDatePosition receives "".
			for (Peer entry : (ArrayList<Peer>) AppState.listY) {
				if (entry.name.contains(month)) {
					totalMonth = entry.name;
					break;
				}

			}
			// The same label list and the rebuilt map are pushed into the adapter, and
			// notifyDataSetChanged then redraws the children.
			self.childAdapter.setGroups(self.dateLabels);
			self.childAdapter.setChildrenByGroup(self.resultsByGroup);
			self.childAdapter.notifyDataSetChanged();
			self.groupList.expandGroup(1);
			self.groupList.collapseGroup(0);
		} else if (groupPosition == 1){ // month
			appSt.setQ(month);
			self.buildResultsByGroup();
			for (Peer entry : (ArrayList<Peer>) AppState.listY) {
				if (entry.name.contains(month)) {
					totalMonth = entry.name;
					break;
				}
			}
		
			self.childAdapter.setGroups(self.dateLabels);
			self.childAdapter.setChildrenByGroup(self.resultsByGroup);
			self.childAdapter.notifyDataSetChanged();
			self.groupList.expandGroup(2);
			self.groupList.collapseGroup(1);
			
		} else if (groupPosition == 2){ // day
			appSt.setR(month);
			totalMonth = month;
			self.loadDateLabels();
			// The drawer being closed is the view that contains the nested list.
			self.groupList.collapseGroup(2);
			((GalleryActivity) self.activity).getDrawerLayout().closeDrawer((ExpandableListView)self.groupList.getParent());
		}


		
		Stack mViewStack = ((GalleryActivity)self.activity)
				.getViewStack();
		// Only when the top PageItem's viewType is neither 2 nor 7 does the photo view mode switch
		// to 3 and setFlagL get false.
		if (((PageItem) mViewStack.peek()).viewType != 2 && ((PageItem) mViewStack.peek()).viewType != 7) {
			appSt.setFlagL(false);
			appSt.setPhotoViewMode(3);
		} 
		
		//go to specific month or day
		int index = ((GalleryActivity) self.activity)
				.getPhotoAdapter()
				.findDatePosition(
						totalMonth);
		self.gridView.setSelection(index);
		// getChildAt counts only the views currently attached to the grid, so an index outside
		// them returns null and focus is skipped.
		View childView = self.gridView.getChildAt(index);
		if (childView != null)
		childView.requestFocus();

		
		// Returning true marks the click as handled.
		return true;
	}
}
