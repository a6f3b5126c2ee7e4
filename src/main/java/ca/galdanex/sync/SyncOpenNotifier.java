package ca.galdanex.sync;

/**
 * Posted from onOpen so the sync tasks start on the main thread.
 */
class SyncOpenNotifier implements Runnable {

    final SyncSocketClient owner;

    SyncOpenNotifier(SyncSocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SyncUtils.startSyncTasks();
    }
}
