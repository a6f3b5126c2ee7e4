package ca.galdanex.sync;

import ca.galdanex.camera.QMessageActivity;

/**
 * Refreshes the message list only when the static activity is a QMessageActivity. Any failure is
 * ignored.
 */
class SyncRefreshRunnable implements Runnable {
    final SyncSocketClient owner;

    SyncRefreshRunnable(SyncSocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (WebSocketManager.activity instanceof QMessageActivity){
                ((QMessageActivity) WebSocketManager.activity).refreshTabs();
            }
        } catch (Exception e) {
        }
    }

}
