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
        // Walks backwards so removing a child doesn't shift indexes still to be visited; only
        // EditText tags are removed.
        for (int i = activity.rootLayout.getChildCount()-1; i >=0 ; i--) {
            final View child = activity.rootLayout.getChildAt(i);
            if (child instanceof EditText) {
                activity.rootLayout.removeView(child);
            }
        }
    }
}
