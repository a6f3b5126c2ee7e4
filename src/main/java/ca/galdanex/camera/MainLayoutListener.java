package ca.galdanex.camera;

import android.view.ViewTreeObserver;

/**
 * Called on every global layout pass, so updateProfileButton runs each time the view tree is laid out.
 */
class MainLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MainActivity activity;

	MainLayoutListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.updateProfileButton();
	}
}
