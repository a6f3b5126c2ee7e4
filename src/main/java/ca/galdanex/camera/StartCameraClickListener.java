/*
 * Closes the selfie dialog and opens the camera screen with action code 2, started for a result
 * from the given parent activity.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class StartCameraClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;
    private final Activity parentActivity;

    StartCameraClickListener(UserCredentialSetAndCheckActivity activity2, Activity activity) {
        this.activity = activity2;
        parentActivity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selfieDialog.dismiss();
        AppState.getInstance().setStorageMode(4);
        Intent intent = new Intent(activity, AndroidCameraActivity.class);
        AppState.getInstance().setFlagBo(true);
        intent.putExtra("ActionCodeKey", 2);
        // Request code 0 sends the result to parentActivity, which can differ from the dialog's
        // activity. The slide transition runs after the start call.
        parentActivity.startActivityForResult(intent, 0);
        new ActivityTransitions().slideRight(parentActivity);
    }
}
