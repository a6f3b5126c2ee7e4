/*
 * Enters the drawer's edit mode and mirrors EditModeOffClickListener. When scrollState is 0 it
 * sets it to 1, recolors both buttons, appends the two footer buttons, hides the group indicator
 * and rebinds the drawer adapter.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Button;

class EditModeOnClickListener implements View.OnClickListener {

	final GalleryActivity galleryActivity;
	
	private final Button firstButton;

	private final Button secondButton;

	private final Button firstFooter;

	private final Button secondFooter;

	EditModeOnClickListener(GalleryActivity galleryActivity, Button topButton,
			Button bottomButton, Button topFooter, Button bottomFooter) {
		this.galleryActivity = galleryActivity;
		this.firstButton = topButton;
		this.secondButton = bottomButton;
		this.firstFooter = topFooter;
		this.secondFooter = bottomFooter;
	}

	@Override
	public void onClick(View v) {
		// Guarding on 0 stops repeated clicks from adding the footers twice.
		if (galleryActivity.scrollState == 0) {
			galleryActivity.scrollState = 1;
			firstButton
					.setBackgroundColor(galleryActivity.getResources()
							.getColor(android.R.color.holo_orange_light));
			secondButton.setBackgroundColor(0xffffa000);
			galleryActivity.drawerList.addFooterView(firstFooter);
			galleryActivity.drawerList.addFooterView(secondFooter);
			galleryActivity.drawerList.setGroupIndicator(null);
			// setMode must come after the state change, since it receives the updated scrollState.
			galleryActivity.drawerAdapter
					.setMode(galleryActivity.scrollState);
			galleryActivity.drawerAdapter
					.notifyDataSetChanged();
		}
	}

}
