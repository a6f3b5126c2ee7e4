/*
 * Validates a new PIN and its confirmation, then derives and stores the encrypted PIN blob, sets
 * the code status to sent and starts the beta key update. The checks run in a fixed order, and
 * only the first one that fails shows an error. After saving, the inputs are locked, and the
 * screen either waits with a progress view or opens the selfie dialog.
 */
package ca.galdanex.camera;

import android.view.View;

import java.util.regex.Pattern;

import ca.galdanex.sync.BetaKeyUpdateTask;
import ca.galdanex.sync.SyncUtils;

class SavePasswordClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;

    SavePasswordClickListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View savePinButton) {
        AccountStore instance = AccountStore.getInstance(activity);
        String string = activity.getApplicationContext().getResources().getString(R.string.Morethan7digit);
        String string2 = activity.getApplicationContext().getResources().getString(R.string.Lessthan30digit);
        String string3 = activity.getApplicationContext().getResources().getString(R.string.VCnotmatch);
        String string4 = activity.getApplicationContext().getResources().getString(R.string.Atleastonedigit);
        String string5 = activity.getApplicationContext().getResources().getString(R.string.Atleastonelower);
        String string6 = activity.getApplicationContext().getResources().getString(R.string.Atleastoneupper);

        // Rules in order: 8 to 30 characters, confirmation equal, at least one digit, one
        // lower-case and one upper-case letter. For example "Abcdefg1" passes, while "abcdefg1"
        // fails only the upper-case check.
        if (activity.pinInput.getText().toString().length() < 8) {
            activity.pinInput.setError(string);
        } else if (activity.pinInput.getText().toString().length() > 30) {
            activity.pinInput.setError(string2);
        } else if (!activity.pinInput.getText().toString().equals(activity.confirmPinInput.getText().toString())) {
            activity.confirmPinInput.setError(string3);
        } else if (!Pattern.compile("[0-9]").matcher(activity.pinInput.getText().toString()).find()) {
            activity.pinInput.setError(string4);
        } else if (!Pattern.compile("[a-z]").matcher(activity.pinInput.getText().toString()).find()) {
            activity.pinInput.setError(string5);
        } else if (!Pattern.compile("[A-Z]").matcher(activity.pinInput.getText().toString()).find()) {
            activity.pinInput.setError(string6);
        } else {
            // Same session setup and "A|B|" blob layout as ContinueClickListener, so that a later
            // continue can compare against this stored value.
            SyncUtils.accountId = activity.pinInput.getText().toString();
            String[] loggedInUsers = instance.getLoggedInUsers();
            String str = loggedInUsers[8];
            String str2 = loggedInUsers[3];
            String str3 = loggedInUsers[1];
            String str4 = loggedInUsers[1];
            SyncUtils.setSession(str4, str, str2, str3);
            SyncUtils.loadKeys();
            byte[][] keys = QSystem.genConeCtwo(str2, str3, SyncUtils.accountId);
            String[] encrypted = QSystem.selectBetaFirstHalf(activity.systemToken, keys[0], keys[1], "3479817589379857");

            instance.setPinQuarantined(str4, encrypted[0] + "|" + encrypted[1] + "|");
            instance.setVCodeStatus(str4, AccountStore.VCODE_STATUS_SENT);
            activity.saveButtonClicked = true;

            // A pending photo is saved for the account and in AppState together with the PIN.
            if (activity.photoPath != null) {
                instance.setProfilePhoto(str4, activity.photoPath, 1);
                AppState.getInstance().setProfilePhotoPath(activity.photoPath);
            }

            // The inputs and buttons are locked once the update starts, so the same PIN cannot be
            // submitted twice.
            new BetaKeyUpdateTask().execute();
            activity.pinInput.setEnabled(false);
            activity.confirmPinInput.setEnabled(false);
            activity.photoInfoView.setText(R.string.Bepatient);
            activity.faceDetectProgress.setVisibility(View.GONE);
            activity.photoButtonLayout.setClickable(false);
            activity.savePinButton.setClickable(false);
            activity.savePinButton.setEnabled(false);

            Long selfieTimeStamp = instance.getSelfieTimeStamp(loggedInUsers[1]);
            // Without a beta date, a non-negative selfie stamp shows the wait views and a negative
            // one opens the selfie dialog instead. With a beta date, the wait views always show.
            if (loggedInUsers[9] == null || loggedInUsers[9].isEmpty()) {
                if (selfieTimeStamp >= 0) {
                    activity.photoInfoView.setVisibility(View.VISIBLE);
                    activity.faceDetectProgress.setVisibility(View.VISIBLE);
                    return;
                }
                activity.showSelfieDialog();
                return;
            }
            activity.photoInfoView.setVisibility(View.VISIBLE);
            activity.faceDetectProgress.setVisibility(View.VISIBLE);
        }
    }
}
