/*
 * Runnable that starts a fresh CleanupTask when posted.
 */
package ca.galdanex.sync;

class DelayedCleanup implements Runnable {
    final CleanupTask task;

    DelayedCleanup(CleanupTask ct) {
        this.task = ct;
    }

    @Override
    public void run() {
        (new CleanupTask()).execute(new Void[0]);
    }
}
