/*
 * On expanding a drawer group, it resets G and H in AppState to "-", collapses every other group
 * and switches the activity's page mode to that group.
 */
package ca.galdanex.camera;

import android.widget.ExpandableListView;

class GroupExpandListener2 implements ExpandableListView.OnGroupExpandListener {

	final GalleryActivity galleryActivity;
	
	GroupExpandListener2(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		AppState state = AppState.getInstance();
		state.setG("-");
		state.setH("-");
		for (int i = 0; i < galleryActivity.groupNames.size(); i++) {
			if (i != groupPosition)
				galleryActivity.drawerList.collapseGroup(i);
		}
		// Groups other than 2 and 3 collapse at once, so only those two stay open.
		if (groupPosition != 2 && groupPosition != 3) {
			galleryActivity.drawerList.collapseGroup(groupPosition);
		}
		galleryActivity.switchPageMode(groupPosition);
	}

}
