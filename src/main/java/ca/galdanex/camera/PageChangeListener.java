/*
 * Keeps the thumbnail strip in step with the ViewPager. On page selection the old thumbnail turns
 * black and the new one yellow, and startIndex records the selection. The strip is then scrolled
 * to keep the new thumbnail in view.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

class PageChangeListener implements ViewPager.OnPageChangeListener{
	
	final FullScreenViewActivity activity;
	
	PageChangeListener (FullScreenViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes the strip's first child is a LinearLayout holding one LinearLayout per page, in
		// page order.
		final LazyLoadingScrollView HScrollViewlh = (LazyLoadingScrollView)activity.findViewById(R.id.HScrollView);
		((LinearLayout)((LinearLayout) HScrollViewlh.getChildAt(0)).getChildAt(activity.startIndex)).setBackgroundColor(Color.BLACK);
        ((LinearLayout)((LinearLayout) HScrollViewlh.getChildAt(0)).getChildAt(position)).setBackgroundColor(Color.YELLOW);
		activity.startIndex = position;
		final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final Point screenSize = new Point();
        display.getSize(screenSize);
        int width = screenSize.x;
        // Thumbnails sit 254 pixels apart. One left of view is scrolled to its start, one just
        // past or straddling the right edge advances the strip by one slot, and one further right
        // is scrolled to its start. With width 1080 and scroll 0, position 4 spans 1016 to 1261,
        // so the strip scrolls to 254.
        if (position*254 < HScrollViewlh.getScrollX()) {
        	HScrollViewlh.smoothScrollTo(position*254, 0); 
		}
        else if ((position*254 > HScrollViewlh.getScrollX() + width && position*254 < HScrollViewlh.getScrollX() + width + 260) || (position*254 < HScrollViewlh.getScrollX() + width && position*254 + 245 > HScrollViewlh.getScrollX() + width)){
        	HScrollViewlh.smoothScrollTo(HScrollViewlh.getScrollX() + 254, 0); 
        }
        else if (position*254 > width + HScrollViewlh.getScrollX()) {
        	HScrollViewlh.smoothScrollTo(position*254, 0); 
		}
	}
}
