/*
 * Opens the navigation drawer on the drawer list, then clears any hints the activity is showing.
 */
package ca.galdanex.camera;

import android.view.View;

class DrawerOpenClickListener implements View.OnClickListener {

	final GalleryActivity galleryActivity;
	
	DrawerOpenClickListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public void onClick(View v) {
		galleryActivity.drawerLayout.openDrawer(galleryActivity.drawerList);

		// dismiss menu hints if they exist
		galleryActivity.clearHints();
	}
}
