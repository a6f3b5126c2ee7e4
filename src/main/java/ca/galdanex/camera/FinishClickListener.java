/*
 * A click handler that only closes the activity, returning to the screen beneath it.
 */
package ca.galdanex.camera;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;

    FinishClickListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
