package ca.galdanex.camera;

class RetryConnectRunnable implements Runnable {
	final PushConnectTask parent;
	private final PushConnectTask task;

	RetryConnectRunnable(PushConnectTask parent, PushConnectTask task) {
		this.parent = parent;
		this.task = task;
	}
	
	/**
	 * Retries only when some network is present; otherwise nothing is rescheduled.
	 */
	@Override
	public void run() {
		// resume background connection if network available
		if (NetworkState.getState(PushService.instance) != 
				NetworkState.NONE){
			PushConnectTask newTask;
			try {
				// A new task instance is needed because an AsyncTask can execute only once.
				newTask = (PushConnectTask) Class.forName(
						task.getClass().getName()).newInstance();
				newTask.execute();
			} catch (ClassNotFoundException e) {
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}
}
