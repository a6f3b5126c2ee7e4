/*
 * Handles a tag dropped on the image layout. It moves the dragged view so its center sits on the
 * drop point and makes it visible.
 */
package ca.galdanex.camera;

import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class TagDragListener implements View.OnDragListener {

    final ImageEditActivity activity;

    TagDragListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Only a drop on a non-empty ViewGroup moves the view. Every event, including drag
                // start, returns true, so this view keeps receiving the drag.
                if (v instanceof ViewGroup) {
                    if (!(((ViewGroup) v).getChildCount()==0)) {
                        // Gets the dragged view object from the event
                        View view = (View) event.getLocalState();
                        // Sets up the layout parameters
                        RelativeLayout.LayoutParams params =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Centers the view on the drop location
                        params.leftMargin = (int) event.getX()-view.getWidth()/2;
                        // For example, dropping a 100 by 40 view at (300, 200) gives a left margin
                        // of 250 and a top margin of 180.
                        params.topMargin = (int) event.getY()-view.getHeight()/2;

                        view.setLayoutParams(params);

                        // Make the view visible.
                        view.setVisibility(View.VISIBLE);
                        break;
                    }
                }
        }
        return true;
    }
}
