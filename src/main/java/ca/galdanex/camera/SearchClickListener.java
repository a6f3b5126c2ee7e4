/*
 * Reads the year, month and day spinners from drawer rows 1 to 3. When at least one is non-empty,
 * it pushes a search page onto the AppState page stack, requests a jump to it and closes the
 * drawers.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Spinner;

import java.util.ArrayList;

import ca.galdanex.camera.request.JumpToLevelAndListRequest;

/**
 * Click listener to trigger a filter using the criteria provided in the filter
 * list.
 */
class SearchClickListener implements View.OnClickListener {

	final GalleryActivity galleryActivity;
	
	SearchClickListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public void onClick(View v) {
		// read the year, month and day filters
		Spinner y_spinner = (Spinner) galleryActivity.drawerList
				.getChildAt(1).findViewById(R.id.spinner1);

		String year = y_spinner.getSelectedItem().toString();
		Spinner m_spinner = (Spinner) galleryActivity.drawerList
				.getChildAt(2).findViewById(R.id.spinner1);
		String month = m_spinner.getSelectedItem().toString();
		Spinner d_spinner = (Spinner) galleryActivity.drawerList
				.getChildAt(3).findViewById(R.id.spinner1);
		String day = d_spinner.getSelectedItem().toString();

		int viewType = 2;

		// With all three empty, nothing happens and the drawer stays open.
		if (year.equals("") && month.equals("") && day.equals("")) {
			// nothing to search
		} else {
			ArrayList<PhotoItem> photoSet = new ArrayList<PhotoItem>();
			photoSet.add(new PhotoItem());
			ArrayList<String> searchCondition = new ArrayList<String>();
			searchCondition.add(year);
			searchCondition.add(month);
			searchCondition.add(day);
			// The page carries -1, 0, a single new PhotoItem and the conditions in year, month,
			// day order.
			PageItem newPage = new PageItem(
					-1, 0, photoSet,
					searchCondition);
			// pushPage returns the new stack size, which tells the request which level to jump to;
			// the request is sent with view type 2.
			int stackSize = AppState.pushPage(newPage);
			new JumpToLevelAndListRequest(galleryActivity.getApplicationContext(), stackSize, viewType)
					.send();
			galleryActivity.drawerLayout.closeDrawers();
		}

	}
}
