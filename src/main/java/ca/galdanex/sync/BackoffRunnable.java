/*
 * Checks the shared connection after a login attempt and, while it is still down, schedules
 * another reconnect on the main looper.
 */
package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

class BackoffRunnable implements Runnable {
	@Override
	public void run() {
		if (!WebSocketManager.getInstance(WebSocketManager.context).isConnected()) {
			new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable2(this),
					WebSocketManager.retryDelays[WebSocketManager.retryIndex]);
			// Stops at the last slot, so later retries keep its delay.
			if (WebSocketManager.retryIndex < WebSocketManager.retryDelays.length - 1)
				WebSocketManager.retryIndex++;
		}
		else {
			WebSocketManager.retryIndex = 0;
		}
	}

}
