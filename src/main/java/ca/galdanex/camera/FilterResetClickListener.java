/*
 * Resets the year, month and day filter spinners in the drawer to their first entry.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Spinner;

class FilterResetClickListener implements View.OnClickListener {

	final GalleryActivity galleryActivity;
	
	FilterResetClickListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public void onClick(View v) {
		// set year month day spinner to none
		Spinner spinner = (Spinner) galleryActivity.drawerList
				.getChildAt(1).findViewById(R.id.spinner1);
		// Rows are found by child position 1 to 3 of the drawer list, and getChildAt counts only
		// attached children.
		spinner.setSelection(0);
		spinner = (Spinner) galleryActivity.drawerList.getChildAt(2)
				.findViewById(R.id.spinner1);
		spinner.setSelection(0);
		spinner = (Spinner) galleryActivity.drawerList.getChildAt(3)
				.findViewById(R.id.spinner1);
		spinner.setSelection(0);
	}

}
