/*
 * Posted by ForcePasswordChangeTask after a failed reply so that the activity's selfie check runs
 * later.
 */
package ca.galdanex.camera;

class RetryRunnable implements Runnable {
    final ForcePasswordChangeTask task;

    RetryRunnable(ForcePasswordChangeTask forcePasswordChangeTask) {
        task = forcePasswordChangeTask;
    }

    @Override
    public void run() {
        task.activity.scheduleSelfieCheck();
    }
}
