/*
 * Posted to the main thread for each push message; shows the notification only when
 * PushService.mainProcessKey, read under a lock, is false.
 */
package ca.galdanex.camera;

class PushRefreshRunnable implements Runnable {
	final PushSocket socket;

	PushRefreshRunnable(PushSocket socket) {
		this.socket = socket;
	}

	public void run() {
		boolean foreground;
		synchronized (PushService.mainProcessKey) {
			foreground = PushService.mainProcessKey;
		}
		if (!foreground) {
			NotificationHelper.getInstance(PushService.appContext).showQmNotification(PushService.appContext);
		}
	}
}
