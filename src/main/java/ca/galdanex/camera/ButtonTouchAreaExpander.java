/*
 * Widens a button's tap target by giving view v a TouchDelegate whose rectangle is the button's
 * hit rectangle grown by 50 pixels above and below and 500 pixels on the left and right.
 */
package ca.galdanex.camera;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

class ButtonTouchAreaExpander implements Runnable {
    final PhotoGridAdapter owner;

    ButtonTouchAreaExpander(PhotoGridAdapter adapter, Button b, View v) {
        owner = adapter;
        this.b = b;
        this.v = v;
    }

    private final View v;
    private final Button b;
    @Override
    public void run() {
        Rect rect = new Rect();
        b.getHitRect(rect);
        rect.top -= 50;
        rect.bottom += 50;
        rect.left -= 500;
        rect.right += 500;
        v.setTouchDelegate(new TouchDelegate(rect, b));
    }
}
