/*
 * Runs when the gallery's close animation ends and undoes what the zoom step disabled. It restores
 * the grid's saved item click listener, makes each cell's play button clickable again, and then
 * empties and hides the expanded image overlay.
 */
package ca.galdanex.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class CloseAnimationListener extends AnimatorListenerAdapter {
    final GalleryCloseClickListener owner;

    CloseAnimationListener(GalleryCloseClickListener close, GridView gv1, AdapterView.OnItemClickListener l1, RelativeLayout lt) {
        owner = close;
        this.gv = gv1;
        itemClickListener = l1;
        expandedImageLayout = lt;
    }

    private final GridView gv;
    private final AdapterView.OnItemClickListener itemClickListener;
    private final RelativeLayout expandedImageLayout;

    @Override
    public void onAnimationEnd(Animator animation) {
        gv.setOnItemClickListener(itemClickListener);
        // Only cells whose first child is a RelativeLayout hold a play button, so other cells are
        // skipped. Every child is cast to LinearLayout, so a grid cell of any other type would
        // throw.
        for (int i = 0; i < gv.getChildCount(); i++) {
            LinearLayout lllt = (LinearLayout)gv.getChildAt(i);
            if (lllt.getChildAt(0) instanceof RelativeLayout) {
                ((PositionButton) ((RelativeLayout)lllt.getChildAt(0)).getChildAt(
                        PhotoGridAdapter.playButtonIndex)).setClickable(true);
            }
        }

        // Clearing the children drops the zoomed page and its buttons. GalleryZoomClickListener
        // adds them again on every zoom, so without this step they would pile up.
        expandedImageLayout.removeAllViews();

        expandedImageLayout.setVisibility(View.GONE);
    }
}
