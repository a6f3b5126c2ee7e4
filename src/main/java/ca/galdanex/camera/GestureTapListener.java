package ca.galdanex.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gestures on the cluster view's overlay button: a drag scrolls the page's thumbnail grid and a
 * single tap closes the view through its close button.
 */
class GestureTapListener extends GestureDetector.SimpleOnGestureListener {

    final TouchGestureButton button;

    GestureTapListener(TouchGestureButton button) {
        this.button = button;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        button.pageView.setRenderOffset(distanceX, distanceY);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        button.closeButton.performClick();
        return true;
    }
}
