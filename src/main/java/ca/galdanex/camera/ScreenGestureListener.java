package ca.galdanex.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns the carousel by hand: a drag turns it with the finger about its centre, and a fling hands
 * the finger's speed to the screen's scroller.
 */
class ScreenGestureListener extends GestureDetector.SimpleOnGestureListener {
	final MainScreenView screen;
	private float startRotation;

	ScreenGestureListener(MainScreenView screen)
	{
		this.screen = screen;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		startRotation = screen.getInnerRotation() - screen.angleOf(e.getX(), e.getY());
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		screen.setInnerRotation((int) (startRotation + screen.angleOf(e2.getX(), e2.getY())));
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		screen.fling(e2.getX(), e2.getY(), velocityX, velocityY);
		return true;
	}
}
