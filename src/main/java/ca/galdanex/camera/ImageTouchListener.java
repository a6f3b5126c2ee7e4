package ca.galdanex.camera;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag for TouchImageView. Every event also goes to the scale detector. A touch that ends where
 * it started counts as a click.
 */
class ImageTouchListener implements View.OnTouchListener {

    final TouchImageView view;

    ImageTouchListener(TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view.lastTouch.set(curr);
                view.startTouch.set(view.lastTouch);
                // The tap point, which ImageTapListener maps into the bitmap to find the face.
                AppState.getInstance().setTapPoint(curr.x, curr.y);
                // mode 1 is dragging
                view.mode = 1;
                // A zoomed image keeps the touch stream, so the pager does not turn the page.
                if (view.currentScale > view.minScale) {
                    view.disallowParentIntercept();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (view.mode == 1) {
                    float deltaX = curr.x - view.lastTouch.x;
                    float deltaY = curr.y - view.lastTouch.y;
                    float fixTransX = view.getFixScaleTrans(deltaX, view.viewWidth, view.displayWidth * view.currentScale);
                    float fixTransY = view.getFixScaleTrans(deltaY, view.viewHeight, view.displayHeight * view.currentScale);
                    view.imageMatrix.postTranslate(fixTransX, fixTransY);
                    view.fixTrans();
                    view.lastTouch.set(curr.x, curr.y);
                }
                break;

            case MotionEvent.ACTION_UP:
                view.mode = 0;
                view.allowParentIntercept();
                int xDiff = (int) Math.abs(curr.x - view.startTouch.x);
                int yDiff = (int) Math.abs(curr.y - view.startTouch.y);
                if (xDiff < 3 && yDiff < 3) {
                    view.performClick();
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                view.mode = 0;
                break;
        }

        view.setImageMatrix(view.imageMatrix);
        view.invalidate();
        return true;
    }
}
