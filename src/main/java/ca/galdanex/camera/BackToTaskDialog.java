/*
 * A dialog whose back key sends the given activity's whole task to the background instead of
 * closing the dialog.
 */
package ca.galdanex.camera;

import android.app.Dialog;
import android.content.Context;

class BackToTaskDialog extends Dialog {
    final UserCredentialSetAndCheckActivity activity;

    BackToTaskDialog(UserCredentialSetAndCheckActivity activity, Context context, int i) {
        super(context, i);
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
        activity.moveTaskToBack(true);
    }
}
