/*
 * A button that passes every touch event to a gesture detector built on GestureTapListener before
 * Button's own handling runs. It keeps the zoom listener, the page view and the close button in
 * fields.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.MotionEvent;
import android.widget.Button;

public class TouchGestureButton extends Button {

    public TouchGestureButton(final GalleryZoomClickListener l, Context context, PhotoGridView pageView, Button close) {
        super(context);
        owner = l;
        gestureDetector = new GestureDetectorCompat(context, new GestureTapListener(this));
        this.pageView = pageView;
        this.closeButton = close;
    }
    final GalleryZoomClickListener owner;
    private GestureDetectorCompat gestureDetector;
    PhotoGridView pageView;
    Button closeButton;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Be sure to call the superclass implementation
        gestureDetector.onTouchEvent(event);
        // The detector's result is ignored, and the return value comes from Button's own handling,
        // so normal click handling still runs.
        return super.onTouchEvent(event);
    }
}
