/*
 * Runnable that SyncThread posts to the main thread after disconnecting; it reads the reconnect
 * message from the app resources.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.R;

class ReconnectNotifier implements Runnable {
    final SyncThread syncThread;

    ReconnectNotifier(SyncThread syncThread) {
        this.syncThread = syncThread;
    }

    public void run() {
        CharSequence message = WebSocketManager.context.getResources().getString(R.string.reconnectpush);
    }
}
