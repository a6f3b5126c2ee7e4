/*
 * Handles the continue button on the PIN check screen. It rebuilds the sync session from the
 * stored user row and the typed PIN, then derives an encrypted PIN blob. A blob that differs from
 * the stored one is rejected, and a missing beta date can block the click until a selfie is taken.
 * Outside recovery mode, an account in failed status restarts sync and returns RESULT_OK. Any
 * other case stores the blob, marks it verified and starts a background credential check.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import ca.galdanex.sync.CredentialCheckTask;
import ca.galdanex.sync.PhotoSizeCheckTask;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.util.Date;

class ContinueClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;
    private final Button button;

    ContinueClickListener(UserCredentialSetAndCheckActivity activity2, Button button2) {
        activity = activity2;
        button = button2;
    }

    @Override
    public void onClick(View continueButton) {
        AccountStore dbHelper = AccountStore.getInstance(activity);
        String[] user = dbHelper.getLoggedInUsers();

        // User row fields by index: 8 key, 3 salt, 1 both the secret field and the email, 9 the
        // beta date, 5 the stored blob.
        String keyHex = user[8];
        String saltHex = user[3];
        String secretField = user[1];
        String email = user[1];
        String betaDate = user[9];
        Integer vStatus = dbHelper.getVCodeStatus(email);

        SyncUtils.setSession(email, keyHex, saltHex, secretField);
        // The typed PIN becomes the global account id that the key derivation below and later sync
        // tasks use.
        SyncUtils.accountId = activity.pinInput.getText().toString();

        byte[][] hp = QSystem.genConeCtwo(saltHex, secretField, SyncUtils.accountId);
        String[] blob = QSystem.selectBetaFirstHalf(activity.systemToken, hp[0], hp[1], "3479817589379857");
        // Joins the two halves with trailing bars, so halves A and B give "A|B|". This exact
        // layout is compared with user[5] and saved by setPinQuarantined, matching
        // SavePasswordClickListener.
        String blobValue = blob[0] + "|" + blob[1] + "|";

        // Outside recovery mode, a failed-status account with a stored blob must match it. A null
        // or empty stored blob skips this check.
        if (!activity.recoveryMode && vStatus.equals(AccountStore.VCODE_STATUS_FAILED)
                && user[5] != null && !user[5].isEmpty() && !user[5].equals(blobValue)) {

            String errorMsg = activity.getApplicationContext().getResources().getString(R.string.VCerror);
            activity.pinInput.setError(errorMsg);
            return;
        }
        // The reminder is thirty days minus the time since the last selfie, so a selfie taken 31
        // days ago gives minus one day and the click is blocked while the info view blinks. A
        // pending photo, when hasLeftMargin holds, is saved instead and the click goes on.
        if (betaDate.isEmpty() && !vStatus.equals(AccountStore.VCODE_STATUS_DEFAULT) && !activity.firstTime) {
            Long selfieTime = dbHelper.getSelfieTimeStamp(user[1]);
            long selfieReminderMs = AccountStore.THIRTY_DAYS_MILLIS - (new Date().getTime() - selfieTime);
            if (activity.photoPath != null && AppState.getInstance().hasLeftMargin()) {
                dbHelper.setProfilePhoto(email, activity.photoPath, 1);
                AppState.getInstance().setProfilePhotoPath(activity.photoPath);
                new PhotoSizeCheckTask().execute();
            } else if (selfieReminderMs <= 0) {
                activity.photoInfoView.setText(activity.getSelfieReminderText(selfieReminderMs));
                activity.blinkView(activity.photoInfoView);
                return;
            }
        }
        // Failed-status accounts skip verification here. The flags are reset so the websocket and
        // sync tasks run again, and the result goes to the parent activity when there is one.
        if (!activity.recoveryMode && vStatus.equals(AccountStore.VCODE_STATUS_FAILED)) {
            AppState.getInstance().setFlagU(true);
            WebSocketManager.disabled = false;
            SyncUtils.busy = false;
            WebSocketManager.loginMode = 0;

            if (!WebSocketManager.getInstance(activity.getApplicationContext()).isConnected()) {
                WebSocketManager.reconnect();
            }
            SyncUtils.startSyncTasks();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("param", "value");
            if (activity.getParent() != null) {
                activity.getParent().setResult(Activity.RESULT_OK, resultIntent);

            } else {
                activity.setResult(Activity.RESULT_OK, resultIntent);
            }

            activity.finish();
            new ActivityTransitions().slideLeft(activity);
            return;
        }
        // The remaining case stores the blob, marks it verified, locks the input and starts the
        // credential check. checkPending and saveButtonClicked tell the activity that a check is
        // running.
        dbHelper.setPinQuarantined(email, blobValue);
        dbHelper.setVCodeStatus(email, AccountStore.VCODE_STATUS_VERIFIED);
        activity.faceDetectProgress.setVisibility(View.VISIBLE);
        activity.photoInfoView.setText(R.string.Bepatient);
        activity.photoInfoView.setVisibility(View.VISIBLE);
        SyncUtils.busy = false;
        activity.checkPending = true;
        activity.saveButtonClicked = true;

        button.setEnabled(false);
        activity.pinInput.setEnabled(false);
        SyncUtils.loadKeys();
        new CredentialCheckTask().execute();
    }
}
