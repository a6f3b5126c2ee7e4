/*
 * Holds only the owning screen; the animator handed to each frame callback is never read here.
 */
package ca.galdanex.camera;

import android.animation.ValueAnimator;

/**
 * Forwards each animator frame to MainScreenView.updateScroll.
 */
class ScreenAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	final MainScreenView screen;
	ScreenAnimationListener(MainScreenView screen)
	{
		this.screen = screen;
	}
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
        screen.updateScroll();
	}
}
