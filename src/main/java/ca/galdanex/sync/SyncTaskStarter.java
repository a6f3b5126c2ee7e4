package ca.galdanex.sync;

/**
 * Starts a MessageSyncTask; posted to the main looper after a record update.
 */
class SyncTaskStarter implements Runnable {
    final SyncSocketClient owner;

    SyncTaskStarter(SyncSocketClient owner) {

        this.owner = owner;
    }

    @Override
    public void run() {
        (new MessageSyncTask()).execute();
    }

}
