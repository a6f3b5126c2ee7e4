/*
 * Posted by reconnect so that it can call itself again once the delay elapses.
 */
package ca.galdanex.sync;

class ReconnectRunnable implements Runnable {

	@Override
	public void run() {
		WebSocketManager.reconnect();
	}

}
