/*
 * ListView that reports over-scroll direction to a RenderCallback when one is set, and otherwise
 * behaves as a plain ListView.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OverScrollableListView extends ListView {
RenderCallback scrollListener = null;
	
	public OverScrollableListView(Context context) {
		super(context);		
	}

	public OverScrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public OverScrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}

	public void setOverScrollListener(RenderCallback listener) {
		this.scrollListener = listener;
	}
	
	/**
	 * Empty, so over-scroll never moves the view's own scroll position.
	 */
	@Override
	protected void onOverScrolled(int scrollX,int scrollY,boolean clampedX,boolean  clampedY) {
		return;
	}
	
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		
		if (scrollListener == null) {
			return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
		}

		// Each direction of deltaY and deltaX triggers its own callback, and diagonal deltas can
		// fire two callbacks in one call.
		if (deltaY < 0) {					
			scrollListener.stop();
		}		
		if (deltaY > 0) {
			scrollListener.pause();
		}
		if (deltaX < 0) {
			scrollListener.resume();
		}	
		if (deltaX > 0){
			scrollListener.release();
		}	
		
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
	
}
