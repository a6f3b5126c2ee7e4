/*
 * Posted by SyncThread when no reconnect signal came during the wait; marks the manager inactive,
 * then reconnects.
 */
package ca.galdanex.sync;

class SyncStopper implements Runnable {
    final SyncThread syncThread;

    SyncStopper(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    public void run() {
        WebSocketManager.getInstance(WebSocketManager.context).active = false;
        WebSocketManager.reconnect();
    }
}
