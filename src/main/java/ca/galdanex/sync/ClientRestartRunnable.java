package ca.galdanex.sync;

/**
 * Calls the static WebSocketManager.reconnect; run does not use owner.
 */
class ClientRestartRunnable implements Runnable {

    final WebSocketManager owner;

    ClientRestartRunnable(WebSocketManager owner) {

        this.owner = owner;

    }

    @Override
    public void run() {
        WebSocketManager.reconnect();

    }

}
