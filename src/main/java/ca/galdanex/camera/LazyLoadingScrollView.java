/*
 * Horizontal scroll view that tracks which 254-pixel page is showing and reports jumps through a
 * handler. Each scroll change is measured from lastScrollX. A move of the right size forward,
 * backward or very far sets position to the nearest page, moves lastScrollX and posts message 1, 2
 * or 3 to LazyLoadingHandler after 200 ms. getView must run once the child exists, and a callback
 * must be set, before any message is sent.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class LazyLoadingScrollView extends HorizontalScrollView {
	LazyLoadCallback scrollListener;
	private View childView;
	private Handler scrollHandler;
	private int position;
	private int prePageNum;

	/**
	 * Scroll offset at which the last message was posted; setPosition also resets it.
	 */
	int lastScrollX = 0;

	public LazyLoadingScrollView(Context context) {
		super(context);
	}

	public LazyLoadingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyLoadingScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initScrollHandler() {
		scrollHandler = new LazyLoadingHandler(this);
	}

	@Override
	public int computeHorizontalScrollOffset() {
		return super.computeHorizontalScrollOffset();
	}

	@Override
	public int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	}

	public int getPosition() {
		return position;
	}

	public int getPrePageNum() {
		return prePageNum;
	}

	/**
	 * childView is assigned only here, and the handler is created whenever it is non-null, so the
	 * childView check in onScrollChanged keeps the handler from being used before it exists.
	 */
	public void getView() {
		this.childView = this.getChildAt(0);
		if (this.childView != null) {
			initScrollHandler();
		}
	}

	// pages are 254 pixels wide
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);

		// Forward moves of 4 to 10 pages (1016 to 2540 px) send 1, backward moves of 6 to 10 pages
		// (1524 to 2540 px) send 2, and anything beyond 10 pages sends 3; a move of exactly 2540
		// px sends nothing.
		if (x - lastScrollX > 254 * 4 && x - lastScrollX < 254 * 10) {
			// swipe left
			if (this.childView != null && this.scrollListener != null) {
				
				// Rounds to the nearest page, with halves going up: 380 gives 1 since 380/254 and
				// 507/254 are both 1, while 400 gives 2.
				position = (getScrollX() / 254 == ((getScrollX() + 127) / 254)) ? (getScrollX() / 254)
						: (getScrollX() / 254) + 1;	
				lastScrollX = x;	
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1), 200);
			}
		} else if (lastScrollX - getScrollX() > 254 * 6 && lastScrollX - getScrollX() < 254 * 10){ 
			// swipe right
			if (this.childView != null && this.scrollListener != null) {
				position = (getScrollX() / 254 == ((getScrollX() + 127) / 254)) ? (getScrollX() / 254)
						: (getScrollX() / 254) + 1;
				lastScrollX = x;	
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(2), 200);
			}
		} 
		else if((lastScrollX - getScrollX() > 254 * 10 || x - lastScrollX > 254 *10))
		{
			if (this.childView != null && this.scrollListener != null) {
				// Floor page of the old offset, read by the handler through getPrePageNum.
				prePageNum =lastScrollX/ 254;
				position = (getScrollX() / 254 == ((getScrollX() + 127) / 254)) ? (getScrollX() / 254)
						: (getScrollX() / 254) + 1;	
				lastScrollX = x;	
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(3), 200);
			}
		}

	}

	public void setOnScrollListener(LazyLoadCallback callback) {
		this.scrollListener = callback;
	}

	/**
	 * Page 3 sets lastScrollX to 762, so later distances are measured from that page.
	 */
	public void setPosition(int position) {
		this.position = position;
		this.lastScrollX = position * 254;
	}
}
