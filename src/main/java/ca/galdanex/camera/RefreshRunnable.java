/*
 * A Runnable that reruns the activity's selfie check when it is posted to a handler or thread.
 */
package ca.galdanex.camera;

class RefreshRunnable implements Runnable {
    final UserCredentialSetAndCheckActivity activity;

    RefreshRunnable(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scheduleSelfieCheck();
    }
}
