/*
 * Adds an editable text tag over the image being edited, placed next to the selected region. The
 * region comes from the shared app data in original image pixels. It is scaled to the displayed
 * size and shifted by the centering offset. The tag is then centered, put above the region or put
 * below it, and added to the layout with a long-click handler.
 */
package ca.galdanex.camera;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

class AddTagClickListener implements View.OnClickListener {

    final ImageEditActivity activity;

    AddTagClickListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        RelativeLayout.LayoutParams params1;

        Rect ROI = activity.appdata.getRect();

        // These are the scale factors from original to displayed pixels. For example, an original
        // width of 2000 shown at 1000 gives 0.5.
        float ratioWidth = (float) activity.newWidth / (float) activity.originalWidth;
        float ratioHeight = (float) activity.newHeight / (float) activity.originalHeight;

        // The displayed image is centered on screen, so half the unused width is added. With
        // screenWidth 1080 and newWidth 1000 the offset is 40, so ROI.left 400 maps to 400 * 0.5 +
        // 40 = 240.
        int left = (int) ((ROI.left * ratioWidth)) + (activity.screenWidth - activity.newWidth) / 2;
        int right = (int) ((ROI.right * ratioWidth)) + (activity.screenWidth - activity.newWidth) / 2;
        int top = (int) ((ROI.top * ratioHeight)) + (activity.screenHeight - activity.newHeight ) / 2;
        int bottom = (int) ((ROI.bottom * ratioHeight)) + (activity.screenHeight - activity.newHeight) / 2;

        RelativeLayout parent = (RelativeLayout) activity.findViewById(R.id.rl);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        EditText tag1 = new EditText(activity.getApplicationContext());
        tag1.setLayoutParams(params);
        tag1.setTextColor(Color.BLUE);
        tag1.setHint(R.string.HintForTag);

        // A -1 in any edge means there is no region, so the tag is centered in the parent instead.
        if (ROI.left == -1 || ROI.right == -1 || ROI.top == -1 || ROI.bottom == -1) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            tag1.setLayoutParams(params);
            tag1.setBackgroundResource(R.drawable.bubble_yellow);
            tag1.setAlpha((float) 0.5);
        } else if ((bottom + tag1.getHeight()) > activity.newHeight) {
            params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The left margin is the region's horizontal midpoint, so the tag's left edge, not its
            // center, sits on that midpoint.
            params1.leftMargin = (int) ((left + right) / 2);
            params1.topMargin = top - tag1.getHeight();
            tag1.setLayoutParams(params1);
            tag1.setBackgroundResource(R.drawable.bubble_green);
            tag1.setAlpha((float) 0.5);
        } else {
            // When there is room below, the tag goes under the region with a yellow bubble, and
            // both outcomes of this top check set the same position.
            if ((top - tag1.getHeight()) < 0) {
                params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.leftMargin = (int) ((left + right) / 2);
                params1.topMargin = bottom + tag1.getHeight();
                tag1.setLayoutParams(params1);
                tag1.setBackgroundResource(R.drawable.bubble_yellow);
                tag1.setAlpha((float) 0.5);
            } else {
                params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params1.leftMargin = (int) ((left + right) / 2);
                params1.topMargin = bottom + tag1.getHeight();
                tag1.setLayoutParams(params1);
                tag1.setBackgroundResource(R.drawable.bubble_yellow);
                tag1.setAlpha((float) 0.5);
            }
        }
        parent.addView(tag1);
        // Each tag gets its own long-click handler, which holds this listener.
        tag1.setOnLongClickListener(new TagLongClickListener(this));
    }
}
