/*
 * Validates the new password and its confirmation on the forced-change screen. If they agree, it
 * starts ForcePasswordChangeTask with the inputs locked and progress shown.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Button;

class SetPasswordClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;
    private final Button button;

    SetPasswordClickListener(UserCredentialSetAndCheckActivity activity, Button button2) {
        this.activity = activity;
        button = button2;
    }

    @Override
    public void onClick(View saveButton) {
        // The hashes are set on the activity before validation, even when the input is then
        // rejected. ForcePasswordChangeTask reads these fields, so they must be in place before it
        // starts. Here normalHashedPassword is derived from the new password.
        activity.normalHashedPassword = LoginActivity.hashPassword(activity.newPasswordInput.getText().toString());
        activity.newLoginPasswordHash = LoginActivity.hashCredentials(activity.normalHashedPassword, activity.newPasswordInput.getText().toString());
        activity.newNormalHashedPassword = LoginActivity.hashPassword(activity.newPasswordInput.getText().toString());

        if (activity.newPasswordInput.getText().toString().length() < 1) {
            activity.newPasswordInput.setError(activity.getResources().getString(R.string.Type_a_password));
        } else if (activity.confirmPasswordInput.getText().toString().length() < 1) {
            activity.confirmPasswordInput.setError(activity.getResources().getString(R.string.Type_a_password));
        } else if (!activity.newPasswordInput.getText().toString().equals(activity.confirmPasswordInput.getText().toString())) {
            activity.confirmPasswordInput.setError(activity.getResources().getString(R.string.Passwords_donot_match));
        } else {
            // The plain password is kept in AppState so the task's result step can encrypt and
            // store it.
            AppState.getInstance().setNewPassword(activity.confirmPasswordInput.getText().toString());
            new ForcePasswordChangeTask(activity, activity).execute(new String[0]);
            activity.saveButtonClicked = true;
            activity.newPasswordInput.setEnabled(false);
            activity.confirmPasswordInput.setEnabled(false);
            button.setEnabled(false);
            activity.passwordProgress.setVisibility(View.VISIBLE);
        }
    }
}
