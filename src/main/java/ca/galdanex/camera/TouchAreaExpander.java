/*
 * Extends a PositionButton's tap area 50 pixels upward and 60 to the left, leaving the right and
 * bottom edges at its hit rectangle, by setting a TouchDelegate on view v.
 */
package ca.galdanex.camera;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchAreaExpander implements Runnable {
    final PhotoGridAdapter owner;

    TouchAreaExpander(PhotoGridAdapter adapter, PositionButton b, View v) {
        owner = adapter;
        this.b = b;
        this.v = v;
    }

    private final View v;
    private final PositionButton b;
    @Override
    public void run() {
        Rect rect = new Rect();
        b.getHitRect(rect);
        rect.top -= 50;
        rect.left -= 60;
        v.setTouchDelegate(new TouchDelegate(rect, b));
    }
}
