/*
 * A dialog bound to the login screen whose back press sends the whole task to the background
 * instead of closing the dialog.
 */
package ca.galdanex.camera;

import android.app.Dialog;
import android.content.Context;

class BackgroundDialog extends Dialog {

    final LoginActivity activity;

    BackgroundDialog(LoginActivity activity, Context context, int theme) {
        super(context, theme);
        this.activity = activity;
    }

    @Override
    public void onBackPressed() {
        activity.moveTaskToBack(true);
    }
}
