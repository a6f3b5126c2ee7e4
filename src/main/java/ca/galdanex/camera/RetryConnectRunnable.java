/*
 * Runs after a failed push connection attempt. If NetworkState reports anything other than NONE,
 * it starts a new PushConnectTask with the old task's service and credentials; otherwise no
 * further retry is scheduled.
 */
package ca.galdanex.camera;

class RetryConnectRunnable implements Runnable {
	final PushConnectTask parent;
	private final PushConnectTask task;

	RetryConnectRunnable(PushConnectTask parent, PushConnectTask task) {
		this.parent = parent;
		this.task = task;
	}
	
	@Override
	public void run() {
		// resume background connection if network available
		if (NetworkState.getState(PushService.appContext) != 
				NetworkState.NONE){
			PushConnectTask newTask = new PushConnectTask(task.service, task.username,
					task.rawPassword, task.loginHash, task.macAddress);
			newTask.execute();
		}
	}
}
