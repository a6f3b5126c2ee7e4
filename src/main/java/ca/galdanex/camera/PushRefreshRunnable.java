package ca.galdanex.camera;

class PushRefreshRunnable implements Runnable {
	final PushSocket socket;

	PushRefreshRunnable(PushSocket socket) {
		this.socket = socket;
	}

	public void run() {
		boolean foreground;
		synchronized (PushService.inForeground) {
			foreground = PushService.inForeground;
		}
		// The notification is shown only while the app is in the background.
		if (!foreground) {
			NotificationHelper.getInstance(PushService.context).showQmNotification(PushService.context);
		}
	}
}
