/*
 * Sets the shared storage mode to 4, then opens the activity's selfie dialog.
 */
package ca.galdanex.camera;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;

    SkipClickListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppState.getInstance().setStorageMode(4);
        activity.showSelfieDialog();
    }
}
