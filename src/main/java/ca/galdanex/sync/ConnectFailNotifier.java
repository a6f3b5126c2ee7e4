package ca.galdanex.sync;

import ca.galdanex.camera.R;

/**
 * owner.context must be set when this runs, or the resource lookup throws.
 */
class ConnectFailNotifier implements Runnable {

    final WebSocketManager owner;

    ConnectFailNotifier(WebSocketManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.context.getResources().getString(R.string.Connectfail);

    }
}
