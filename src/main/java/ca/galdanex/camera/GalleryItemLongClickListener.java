/*
 * Arms resizing of a grid item on long press. When multi-select is off and the adapter's layout
 * mode is 1, it finds the pressed item's PhotoGridView, marks the PhotoGridAdapter busy and stores
 * the view's rendered count as columnSpan. It then installs a GalleryTouchListener, which reads
 * these fields during the drag.
 */
package ca.galdanex.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class GalleryItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final GalleryActivity galleryActivity;
	
	GalleryItemLongClickListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {
		int cMode = galleryActivity.photoAdapter.getLayoutMode();
		if (!galleryActivity.multiSelect && cMode == 1) {
			if (view instanceof LinearLayout) {
				ViewGroup parentView = null;
				// Expects LinearLayout > RelativeLayout > LinearLayout > PhotoGridView; any other
				// shape skips arming without error.
				View pviewChild = ((LinearLayout) view).getChildAt(0);
				if (pviewChild instanceof RelativeLayout) {
					parentView = (ViewGroup) pviewChild;
					pviewChild = parentView.getChildAt(0);
					if (pviewChild instanceof LinearLayout) {
						parentView = (ViewGroup) pviewChild;
						pviewChild = parentView.getChildAt(0);
						if (pviewChild instanceof PhotoGridView) {
							((PhotoGridAdapter) parent.getAdapter()).isBusy = true;
							int clusterSize = ((PhotoGridView) pviewChild)
									.getRenderedCount();
							((PhotoGridAdapter) parent.getAdapter()).columnSpan = clusterSize;
						}
					}
				}
				
			}
		}
		// register touch listener
		if (!galleryActivity.multiSelect) {
			// The listener is installed even when nothing was armed; isBusy then stays false and
			// the touch listener lets events pass. Returning true consumes the long press, so no
			// item click follows.
			parent.setOnTouchListener(new GalleryTouchListener(this));
		}
		return true;
	}

}
