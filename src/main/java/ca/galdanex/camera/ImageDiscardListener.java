/*
 * Discards the captured image. It deletes the image file when a path is set, and reports
 * RESULT_RETAKE with the activity's intent to the parent if there is one, otherwise to the
 * activity itself. Then it finishes the activity.
 */
package ca.galdanex.camera;

import android.view.View;

import java.io.File;

class ImageDiscardListener implements View.OnClickListener {

    final ImageEditActivity activity;

    ImageDiscardListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        File f = null;
        if (activity.qPath != null) {
            f= new File(activity.qPath);
        }
        if (f != null) f.delete();
        if(activity.getParent() == null)
        {
            activity.setResult(ImageEditActivity.RESULT_RETAKE, activity.intent);
        }
        else {
            activity.getParent().setResult(ImageEditActivity.RESULT_RETAKE, activity.intent);
        }
        activity.finish();

    }
}
