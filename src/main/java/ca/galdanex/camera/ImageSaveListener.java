/*
 * Saves an edited image. The tag views are painted onto the resized bitmap, the image is stored,
 * and the next step depends on the activity's action code. Action 1 returns RESULT_OK and
 * finishes. Action 0 either confirms the selection at once or, while face detection is pending,
 * shows a progress view and posts a delayed no-face warning.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

class ImageSaveListener implements View.OnClickListener {

    final ImageEditActivity activity;

    ImageSaveListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Canvas canvas = new Canvas(activity.resizedBitmap);
        Paint paint = new Paint();
        // An alpha of 125 out of 255 draws each tag at about half opacity.
        paint.setAlpha(125);

        // Each EditText child is drawn from its drawing cache at its current left and top position
        // in the layout, from the last child to the first.
        for(int i = activity.rl.getChildCount()-1; i >=0 ; i--) {
            final View child = activity.rl.getChildAt(i);
            if(child instanceof EditText) {
                child.setDrawingCacheEnabled(true);
                canvas.drawBitmap(child.getDrawingCache(), child.getLeft(), child.getTop(), paint);
            }
        }

        activity.storeImg();
        // readyToSubmit is set before the branches, so it holds for every action value.
        activity.readyToSubmit = true;
        if (activity.action == 1) {
            if(activity.getParent() == null)
            {
                activity.setResult(Activity.RESULT_OK, activity.intent);
            }
            else {
                activity.getParent().setResult(Activity.RESULT_OK, activity.intent);
            }
            activity.finish();
        } else if (activity.action == 0) {
            AppState ss = AppState.getInstance();
            if (ss.isFaceDetectionPending()) {
                activity.bar.setVisibility(View.VISIBLE);
                activity.tv.setVisibility(View.VISIBLE);
                Handler uiHandler = new Handler(Looper.getMainLooper());
                Runnable uiRunnable = new DelayedSaveRunnable(this);
                // The warning runs through DelayedSaveRunnable after TIMEOUT_MILLIS on the main
                // looper. Any action value other than 0 or 1 only stores the image.
                uiHandler.postDelayed(uiRunnable, ImageEditActivity.TIMEOUT_MILLIS);
            } else {
                activity.confirmSelection();
            }
        }
    }

}
