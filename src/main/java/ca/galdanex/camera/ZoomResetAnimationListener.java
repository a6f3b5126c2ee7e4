/*
 * Resets the shared zoomScale to 1 and pauses, then cancels, page rendering. The cancel callback
 * is empty, but the animator still calls onAnimationEnd after a cancel, so the reset runs either
 * way.
 */
package ca.galdanex.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ZoomResetAnimationListener extends AnimatorListenerAdapter {
    final GalleryZoomClickListener owner;

    ZoomResetAnimationListener(GalleryZoomClickListener zoom) {
        owner = zoom;
    }
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.zoomScale = 1;
        owner.pageView.pauseRender();
        owner.pageView.cancelRender();
    }
}
