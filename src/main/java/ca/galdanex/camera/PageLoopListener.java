package ca.galdanex.camera;

import android.support.v4.view.ViewPager;

/**
 * Makes the pager loop. When scrolling stops on an edge page it jumps, without animation, to the
 * matching inner page. Each selection is also mirrored into the linked pager.
 */
public class PageLoopListener implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private int currentPage;
	final MainActivity activity;
	public PageLoopListener(MainActivity activity, ViewPager pager) {
        this.activity = activity;
		this.pager=pager;
	}

	// jump from the edge pages to the matching inner page so the pager loops
	private void wrapAround(){
		// With the five-page adapter max is 4, so page 0 jumps to 3 and page 4 jumps to 1. Pages
		// 0/3 and 1/4 must therefore show the same kind of content.
		int max=pager.getAdapter().getCount()-1;
		if(currentPage==0)
		{
			// Passing false skips the animation, so the jump does not look like a scroll.
			pager.setCurrentItem(max-1,false);
		}
		else if(currentPage==max)
		{
			pager.setCurrentItem(1,false);
		}
	}

	private void handleScrollState(int state)
	{
	   	switch(state) 
	   	{
		    case ViewPager.SCROLL_STATE_IDLE:
			    // Wrapping waits until scrolling has stopped, so a drag or settle in progress is
			    // never interrupted.
			    wrapAround();
			    break;
		    case ViewPager.SCROLL_STATE_DRAGGING:
		    	break;
		    case ViewPager.SCROLL_STATE_SETTLING:
		    	break;
		    default:
	   	}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		handleScrollState(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int result) {
		
		// deselect the previous page and select the new one
		activity.pagerAdapter.setFragmentSelected(currentPage, false);
		activity.pagerAdapter.setFragmentSelected(result, true);
		// A selection flagged by the activity, or a repeat of the current page, clears the flag,
		// records the page and returns before the linked pager changes.
		if(activity.userScrolling || currentPage==result)
		{
			activity.userScrolling = false;
			currentPage = result;
			return;
		}

		if (activity.mainScreen != null) {
			// Pages 1 and 4 map to 0, pages 0 and 3 map to 2, and page 2 maps to 1, so each
			// duplicate pair moves the linked pager to the same place.
			activity.mainScreen.setCurrentItem((result + 2) % 3);
		}
		// Here currentPage is updated after the linked pager has moved.
		currentPage = result;
	}
}
