/*
 * Scrolls the thumbnail strip so the given position's thumbnail, at 254 pixels per slot, starts at
 * the left edge; position 3 scrolls to 762.
 */
package ca.galdanex.camera;

class ScrollRunnable implements Runnable {
	
	final ImageTapListener owner;
	private final LazyLoadingScrollView scrollView;
	private final int position;
	
    ScrollRunnable(ImageTapListener owner, LazyLoadingScrollView scrollView, int position) {
		this.owner = owner;
		this.scrollView = scrollView;
		this.position = position;
	}

	@Override
	public void run() {
		scrollView.smoothScrollTo(position*254, 0);  
	}

}
