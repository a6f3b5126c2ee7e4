/*
 * Leaves the drawer's edit mode. It acts only when scrollState is 1: it sets it to 0, recolors
 * both buttons, removes the two footer buttons from the drawer list, restores the group indicator
 * and tells the drawer adapter to redraw in the new mode.
 */
package ca.galdanex.camera;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.Button;

class EditModeOffClickListener implements View.OnClickListener {

	final GalleryActivity galleryActivity;
	
	private final Button firstButton;

	private final Button secondButton;

	private final Button firstFooter;

	private final Button secondFooter;

	private final TypedArray indicatorDrawables;

	EditModeOffClickListener(GalleryActivity galleryActivity, Button topButton,
			Button bottomButton, Button topFooter, Button bottomFooter,
			TypedArray indicatorDrawables) {
		this.galleryActivity = galleryActivity;
		this.firstButton = topButton;
		this.secondButton = bottomButton;
		this.firstFooter = topFooter;
		this.secondFooter = bottomFooter;
		this.indicatorDrawables = indicatorDrawables;
	}

	@Override
	public void onClick(View v) {
		// The guard makes repeated clicks do nothing, so removeFooterView runs once per entry into
		// edit mode.
		if (galleryActivity.scrollState == 1) {
			galleryActivity.scrollState = 0;
			firstButton
					.setBackgroundColor(galleryActivity.getResources()
							.getColor(android.R.color.holo_orange_light));
			secondButton.setBackgroundColor(0xffffa000);
			galleryActivity.drawerList
					.removeFooterView(firstFooter);
			galleryActivity.drawerList
					.removeFooterView(secondFooter);
			// Index 0 of the TypedArray supplies the indicator that EditModeOnClickListener clears
			// with null.
			galleryActivity.drawerList
					.setGroupIndicator(indicatorDrawables
							.getDrawable(0));
			galleryActivity.drawerAdapter
					.setMode(galleryActivity.scrollState);
			galleryActivity.drawerAdapter
					.notifyDataSetChanged();
		}
	}
}
