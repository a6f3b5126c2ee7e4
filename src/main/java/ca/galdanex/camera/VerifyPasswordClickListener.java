/*
 * Checks the typed current password against the expected hash and validates the new password and
 * its confirmation, then starts ChangePasswordTask.
 */
package ca.galdanex.camera;

import android.view.View;

class VerifyPasswordClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;

    VerifyPasswordClickListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View savePinButton) {
        // The hashes are stored on the activity before validation because ChangePasswordTask reads
        // currentPasswordHash, newLoginPasswordHash and newNormalHashedPassword from there.
        activity.currentPasswordHash = LoginActivity.hashCredentials(activity.normalHashedPassword, activity.currentPasswordInput.getText().toString());
        activity.newLoginPasswordHash = LoginActivity.hashCredentials(activity.normalHashedPassword, activity.newPasswordInput.getText().toString());
        activity.newNormalHashedPassword = LoginActivity.hashPassword(activity.newPasswordInput.getText().toString());

        // Checks run in order: current password matches, new one not empty, confirmation not
        // empty, both equal. Only the first failure shows an error, and nothing is sent.
        if (!activity.currentPasswordHash.equals(activity.expectedPasswordHash)) {
            activity.currentPasswordInput.setError("Wrong password!");
        } else if (activity.newPasswordInput.getText().toString().length() < 1) {
            activity.newPasswordInput.setError("Type a password!");
        } else if (activity.confirmPasswordInput.getText().toString().length() < 1) {
            activity.confirmPasswordInput.setError("Type a password!");
        } else if (!activity.newPasswordInput.getText().toString().equals(activity.confirmPasswordInput.getText().toString())) {
            activity.confirmPasswordInput.setError("Passwords don't match!");
        } else {
            new ChangePasswordTask(activity, activity).execute(new String[0]);
        }
    }
}
