/*
 * Opens the code recovery screen only for an account whose verification status is failed. Any
 * other status gets an error dialog that has a single OK button and can be cancelled.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

class RecoverVcrClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;
    private final AccountStore userDb;

    RecoverVcrClickListener(UserCredentialSetAndCheckActivity activity, AccountStore userDatabaseHelper2) {
        this.activity = activity;
        userDb = userDatabaseHelper2;
    }

    @Override
    public void onClick(View cancelRecoverButton) {
        // Compares the status with the failed constant's int value, so the match is by number, not
        // by object identity.
        if (userDb.getVCodeStatus(AppState.getInstance().getEmailId()) == AccountStore.VCODE_STATUS_FAILED.intValue()) {
            // The recovered code is then checked with the server and stored again.
            activity.recoveryMode = true;
            Intent intent = new Intent(activity.getApplicationContext(),
                    VCRActivity.class);
            activity.startActivity(intent);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.vcr_can_not_recover_msg);
        builder.setTitle(R.string.vcr_error);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.myOk, null);
        builder.show();
    }
}
