/*
 * Closes the zoomed gallery overlay by animating it back to the small start rectangle and start
 * scale that the zoom step computed. Once the animation ends, CloseAnimationListener does the
 * clean-up. All state is captured in the constructor by GalleryZoomClickListener, which builds a
 * new instance on each zoom.
 */
package ca.galdanex.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

class GalleryCloseClickListener implements View.OnClickListener {
    final GalleryZoomClickListener owner;

    GalleryCloseClickListener(GalleryZoomClickListener zoom, RelativeLayout lt, Rect rect1, float s, int d,
                              GridView gv, AdapterView.OnItemClickListener l) {
        owner = zoom;
        expandedImageLayout = lt;
        startRect = rect1;
        startScale = s;
        duration = d;
        this.gv = gv;
        itemClickListener = l;


    }
    private final RelativeLayout expandedImageLayout;
    /**
     * Start bounds in the same coordinates as the overlay's X and Y. Only left and top are read,
     * as the X and Y targets.
     */
    private final Rect startRect;
    /**
     * Scale that matches the start rectangle. The zoom step sets the pivot to 0,0, so shrinking
     * toward this scale pulls toward the top-left corner while X and Y move that corner.
     */
    private final float startScale;
    private final int duration;
    private final GridView gv;
    private final AdapterView.OnItemClickListener itemClickListener;

    @Override
    public void onClick(View v) {
        final AnimatorSet set = new AnimatorSet();
        // Each animator is given only an end value, so it starts from the overlay's current
        // position and scale. The close animation therefore begins from wherever the overlay is at
        // the moment of the click.
        set.play(ObjectAnimator.ofFloat(expandedImageLayout, View.X, startRect.left))
                .with(ObjectAnimator.ofFloat(expandedImageLayout, View.Y, startRect.top))
                .with(ObjectAnimator.ofFloat(expandedImageLayout, View.SCALE_X, startScale))
                .with(ObjectAnimator.ofFloat(expandedImageLayout, View.SCALE_Y, startScale));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new CloseAnimationListener(this, gv, itemClickListener,
                expandedImageLayout));
        set.start();
    }
}
