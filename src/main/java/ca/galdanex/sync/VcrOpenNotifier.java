package ca.galdanex.sync;

/**
 * Posted to the main looper on open; its run has no body.
 */
class VcrOpenNotifier implements Runnable {

    final VcrSocketClient owner;

    VcrOpenNotifier(VcrSocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
