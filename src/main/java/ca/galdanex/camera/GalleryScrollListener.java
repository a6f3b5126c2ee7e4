/*
 * Records grid scrolling on each scroll event. The first visible position goes to the activity,
 * and the last visible position goes into scrollPos of the top PageItem on AppState's page stack.
 * Settling into the idle state has no further effect here.
 */
package ca.galdanex.camera;

import android.widget.AbsListView;

/**
 * OnScrollListener class listening on GridView scroll
 */
public final class GalleryScrollListener implements AbsListView.OnScrollListener {

	final GalleryActivity activity;
	
	public GalleryScrollListener(GalleryActivity a) {
		activity = a;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 10 with 6 rows visible stores scrollPos 15.
		activity.firstVisible = firstVisibleItem;
		((PageItem)AppState.getPageStack().peek()).scrollPos = firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			AppState.getInstance();
		} 
		
	}
}
