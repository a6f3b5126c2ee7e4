/*
 * Opens a zoomed overlay for one grid item. It disables the grid's item clicks and each cell's
 * play button, then builds a page view sized to the root layout minus a margin and binds that
 * item's rows into it. It adds zoom, close and gesture buttons, and animates the overlay growing
 * from a tiny rectangle at the centre. Fields shared with the helper listeners are: pos, which
 * picks the item; pageView, which receives zoom changes; and zoomScale, which tracks the zoom.
 * GalleryCloseClickListener gets the start rectangle and scale so it can reverse the animation.
 */
package ca.galdanex.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

class GalleryZoomClickListener implements View.OnClickListener {
    final PhotoGridAdapter owner;

    public GalleryZoomClickListener(PhotoGridAdapter adapter, PositionButton view) {
        owner = adapter;
        zoomScale = 1;
        pos = view.getPosition();
    }
    /**
     * Grid position read from the PositionButton at construction. It indexes the owner's
     * itemPhotos, itemNames and itemSetPartitions lists.
     */
    int pos;
    /**
     * Assigned in onClick before the zoom buttons and the reset listener that read it are created.
     */
    PhotoGridView pageView;
    /**
     * Starts at 1. ZoomInClickListener and ZoomOutClickListener change it in steps of 0.4, and
     * ZoomResetAnimationListener sets it back to 1 when the opening animation ends.
     */
    float zoomScale;

    @Override
    public void onClick(View v) {
        // The grid's current listener is captured before it is cleared, so that
        // GalleryCloseClickListener and CloseAnimationListener can put it back later.
        final AdapterView.OnItemClickListener itemClickListener =
                ((GalleryActivity)owner.context).getGridView().getOnItemClickListener();
        final GridView ggv = ((GalleryActivity)owner.context).getGridView();
        // Grid item clicks and play buttons stay disabled while the overlay is open.
        // CloseAnimationListener re-enables both.
        ggv.setOnItemClickListener(null);
        for (int i = 0; i < ggv.getChildCount(); i++) {
            LinearLayout lllt = (LinearLayout)ggv.getChildAt(i);
            if (lllt.getChildAt(0) instanceof RelativeLayout) {
                ((PositionButton) ((RelativeLayout)lllt.getChildAt(0)).getChildAt(PhotoGridAdapter.playButtonIndex)).setClickable(false);
            }
        }
        ((GalleryActivity)owner.context).clearHints();
        // The platform's short animation time is used for both the opening and the closing
        // animation.
        final int duration =
                owner.context.getResources().getInteger(
                        android.R.integer.config_shortAnimTime);

        final RelativeLayout expandedImageLayout =
                ((GalleryActivity)owner.context).getExpandImageLayout();
        final Rect startRect = new Rect();

        Rect finalRect = new Rect();
        Point globalViewOffset = new Point();

        ((GalleryActivity)owner.context).getRootLayout()
                .getGlobalVisibleRect(finalRect, globalViewOffset);

        // calculate new bounds using global bounds offset
        int xShrink;
        int yShrink;
        // Trims 10% from each end of the longer side and 0.1% from each end of the shorter side.
        // For example, a 1080x1920 rectangle gets yShrink 192 and xShrink 1 (1.08 truncated),
        // which leaves 1078x1536.
        if (finalRect.width() < finalRect.height()) {
            yShrink = (int) (finalRect.height() * 0.1);
            xShrink = (int) (finalRect.width() * 0.001);
        } else {
            yShrink = (int) (finalRect.height() * 0.001);
            xShrink = (int) (finalRect.width() * 0.1);
        }
        finalRect.top += yShrink;
        finalRect.bottom -= yShrink;
        finalRect.left += xShrink;
        finalRect.right -= xShrink;

        // Set the start bounds to be the center of the final bounds
        startRect.left = (finalRect.left + finalRect.right) / 2;
        startRect.right = (finalRect.left + finalRect.right) / 2 + 1;
        // Continuing the example, a shrunk top of 292 and bottom of 1828 give a start top of 1060
        // and a start bottom of 1061.
        startRect.top = (finalRect.top + finalRect.bottom) / 2;
        startRect.bottom = (finalRect.top + finalRect.bottom) / 2 + 1;

        // Subtracting the root layout's global offset makes both rectangles relative to the root
        // layout's top-left corner. The X and Y animations use them in that space.
        startRect.offset(-globalViewOffset.x, -globalViewOffset.y);
        finalRect.offset(-globalViewOffset.x, -globalViewOffset.y);

        float finalScale = 1;
        // Fits the final rectangle to the start rectangle along one axis and widens the start
        // rectangle along the other axis to the same aspect ratio. With a 1x1 start and a taller
        // 1078x1536 final rectangle, the else branch runs: finalScale is 1/1078 and the scaled
        // height is about 1.42. The top and bottom then move out by about 0.21, and the int
        // compound assignment truncates the results, giving a top of 959 and a bottom of 961 after
        // the offset.
        if ((float) finalRect.width() / finalRect.height()
                > (float) startRect.width() / startRect.height()) {
            finalScale = (float) startRect.height() / finalRect.height();
            float finalWidth = finalRect.width()*finalScale;
            float fullRatioDeltaWidth = (finalWidth - startRect.width()) / 2;
            startRect.left -= fullRatioDeltaWidth;
            startRect.right += fullRatioDeltaWidth;
        } else {
            finalScale = (float) startRect.width() / finalRect.width();
            float finalHeight = finalRect.height()*finalScale;
            float fullRatioDeltaHeight = (finalHeight - startRect.height()) / 2;
            startRect.top -= fullRatioDeltaHeight;
            startRect.bottom += fullRatioDeltaHeight;
        }



        // The overlay is given the final size, so that scaling from finalScale up to 1 ends
        // exactly on finalRect.
        expandedImageLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(finalRect.width(),finalRect.height()));

        // The page view is created at the final size and kept in pageView, so the zoom buttons and
        // the reset listener act on this page.
        pageView = owner.createRowView(finalRect.width(), finalRect.height());
        LinearLayout lLayout = new LinearLayout(owner.context);

        lLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(finalRect.width(),finalRect.height()));
        lLayout.setPadding(0,0,0,0);
        lLayout.setOrientation(LinearLayout.VERTICAL);

        lLayout.addView(pageView, 0);


        // Binds the rows of the item at pos. The three per-item lists are cast without checks, and
        // the last argument is true only when owner.layoutMode is 0.
        owner.bindRows(lLayout, (ArrayList<ArrayList<String>>) owner.itemPhotos.get(pos),
                (ArrayList<ArrayList<String>>) owner.itemNames.get(pos),
                (ArrayList<ArrayList<Integer>>) owner.itemSetPartitions.get(pos), owner.layoutMode == 0);


        // Two 100x100 buttons sit at the top-left. The one named plus is wired to
        // ZoomOutClickListener, and mi is placed to its right and wired to ZoomInClickListener.
        // RIGHT_OF refers to plus by id, so plus must have one.
        RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(100,100);
        left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        Button plus = new Button(owner.context);
        plus.setId(1006);
        plus.setLayoutParams(left);
        plus.setBackgroundResource(R.drawable.button_speeddown);
        plus.setOnClickListener(new ZoomOutClickListener(this));

        RelativeLayout.LayoutParams left2 = new RelativeLayout.LayoutParams(100,100);
        left2.addRule(RelativeLayout.RIGHT_OF, plus.getId());
        final Button mi = new Button(owner.context);
        mi.setLayoutParams(left2);
        mi.setBackgroundResource(R.drawable.button_speedup);
        mi.setOnClickListener(new ZoomInClickListener(this));

        // The close button is 80x80 and aligned to the top-right.
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(80,80);
        right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Button close = new Button(owner.context);
        close.setLayoutParams(right);
        close.setBackgroundResource(R.drawable.button_close);

        // The close listener receives the same start rectangle and scale used by the opening
        // animation below, so closing reverses it.
        close.setOnClickListener(new GalleryCloseClickListener(this, expandedImageLayout, startRect, finalScale,
                duration, ggv, itemClickListener));

        // A transparent button the size of the page receives touches for gesture detection over
        // the page.
        Button b = new TouchGestureButton(this, owner.context, pageView, close);

        b.setWidth(finalRect.width());
        b.setHeight(finalRect.height());
        b.setBackgroundResource(R.drawable.button_transparent);



        // Children draw in the order they are added. The zoom and close buttons therefore sit
        // above the transparent gesture button, which sits above the page.
        expandedImageLayout.addView(lLayout);

        expandedImageLayout.addView(b);
        expandedImageLayout.addView(mi);

        expandedImageLayout.addView(plus);

        expandedImageLayout.addView(close);

        expandedImageLayout.setVisibility(View.VISIBLE);
        // A pivot of 0,0 anchors scaling at the top-left corner. That corner is the point that X
        // and Y move from startRect to finalRect.
        expandedImageLayout.setPivotX(0f);
        expandedImageLayout.setPivotY(0f);
        final AnimatorSet set = new AnimatorSet();
        // Position and scale animate together from the start values to the final values over the
        // same duration.
        set.play(ObjectAnimator.ofFloat(expandedImageLayout, View.X, startRect.left, finalRect.left))
                .with(ObjectAnimator.ofFloat(expandedImageLayout, View.Y, startRect.top, finalRect.top))
                .with(ObjectAnimator.ofFloat(expandedImageLayout,
                        View.SCALE_X, finalScale, 1f))
                .with(ObjectAnimator.ofFloat(expandedImageLayout,
                        View.SCALE_Y, finalScale, 1f));
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        // When the animation ends, ZoomResetAnimationListener resets zoomScale to 1 and stops the
        // page's rendering.
        set.addListener(new ZoomResetAnimationListener(this));
        set.start();

    }
}
