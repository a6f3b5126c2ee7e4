/*
 * A dialog button handler that passes cancellation to the image edit activity and ignores which
 * button was pressed.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class ImageEditCancelListener implements DialogInterface.OnClickListener {

    final ImageEditActivity activity;

    ImageEditCancelListener(ImageEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.returnCancelled();
    }
}
