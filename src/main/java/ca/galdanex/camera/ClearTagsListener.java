/*
 * Removes every EditText tag from the image edit layout and leaves all other children in place.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.EditText;

class ClearTagsListener implements View.OnClickListener {

    final ImageEditActivity activity;

    ClearTagsListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // The loop runs from the last index down, so removing a child does not shift the indices
        // still to be visited.
        for (int i = activity.rl.getChildCount()-1; i >=0 ; i--) {
            final View child = activity.rl.getChildAt(i);
            if (child instanceof EditText) {
                activity.rl.removeView(child);
            }
        }
    }
}
