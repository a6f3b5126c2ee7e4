/*
 * Posted by SyncThread to the main thread when the socket is down; marks the manager inactive,
 * then reconnects.
 */
package ca.galdanex.sync;

class SyncFailureNotifier implements Runnable {
    final SyncThread syncThread;

    SyncFailureNotifier(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    public void run() {
        WebSocketManager.getInstance(WebSocketManager.context).active = false;
        WebSocketManager.reconnect();
    }
}
