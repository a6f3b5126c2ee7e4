package ca.galdanex.sync;

/**
 * Posted after each job status message; its run has no body.
 */
class VcrStatusNotifier implements Runnable {

    final VcrSocketClient owner;

    VcrStatusNotifier(VcrSocketClient owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
    }
}
