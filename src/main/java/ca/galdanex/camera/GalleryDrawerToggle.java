package ca.galdanex.camera;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer toggle listener to collapse all expandable groups.
 */
class GalleryDrawerToggle extends ActionBarDrawerToggle {

	final GalleryActivity galleryActivity;
	
	/**
	 * galleryActivity supplies the drawer list; the other arguments go to ActionBarDrawerToggle
	 * unchanged.
	 */
	GalleryDrawerToggle(GalleryActivity galleryActivity, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes,
				closeDrawerContentDescRes);
		this.galleryActivity = galleryActivity;
	}

	/**
	 * Called when a drawer has settled in a completely closed state.
	 */
	@Override
	public void onDrawerClosed(View view) {
		// Clear auto-expansion on drawer close
		galleryActivity.drawerList.collapseGroup(0);
		// Groups are collapsed by fixed index 0 to 4, so a group added to the drawer needs its own
		// call here.
		galleryActivity.drawerList.collapseGroup(1);
		galleryActivity.drawerList.collapseGroup(2);
		galleryActivity.drawerList.collapseGroup(3);
		galleryActivity.drawerList.collapseGroup(4);
	}

	/**
	 * Called when a drawer has settled in a completely open state.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {

	}
}
