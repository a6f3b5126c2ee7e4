package ca.galdanex.sync;

//runs the next reconnect attempt once the backoff delay has passed
class RetryRunnable2 implements Runnable {
	final BackoffRunnable self;
	
	RetryRunnable2(BackoffRunnable self) {
		this.self = self;
	}
	
	@Override
	public void run() {
		// Starts a new cycle: another login attempt followed by another BackoffRunnable check.
		WebSocketManager.reconnect();
	}
	
}
