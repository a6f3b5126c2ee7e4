/*
 * Handles the selfie dialog's timer button. It closes the dialog, restarts the selfie timer from
 * now, and updates the screen for the current PIN mode.
 */
package ca.galdanex.camera;

import android.view.View;

import java.util.Date;

class RecoveryTimerClickListener implements View.OnClickListener {
    final UserCredentialSetAndCheckActivity activity;

    RecoveryTimerClickListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selfieDialog.dismiss();
        UserCredentialSetAndCheckActivity.selfieDialogShown = false;
        AccountStore instance = AccountStore.getInstance(activity.getApplicationContext());
        // Resetting the stamp to now means the next reminder counts down from the full thirty
        // days.
        instance.setSelfieTimeStamp(AppState.getInstance().getEmailId(), Long.valueOf(new Date().getTime()));
        if (activity.pinMode == UserCredentialSetAndCheckActivity.MODE_CHECK) {
            // In check mode the text is recomputed from the stored stamp, so right after the reset
            // it shows about thirty days left.
            activity.photoInfoView.setText(activity.getSelfieReminderText(AccountStore.THIRTY_DAYS_MILLIS - (new Date().getTime() - instance.getSelfieTimeStamp(AppState.getInstance().getEmailId()))));
            activity.faceDetectProgress.setVisibility(View.GONE);
        }
        // In set mode, a failed-status account returns its result to the caller at once.
        if (activity.pinMode == UserCredentialSetAndCheckActivity.MODE_SET && instance.getVCodeStatus(AppState.getInstance().getEmailId()).intValue() == AccountStore.VCODE_STATUS_FAILED.intValue()) {
            activity.returnResult();
        }
    }
}
