/*
 * Starts the login task that matches WebSocketManager.loginMode; any other mode starts nothing.
 */
package ca.galdanex.sync;

class LoginTaskRunner implements Runnable {

	@Override
	public void run() {
		if (WebSocketManager.loginMode == 0) new LocalDataCenterTask().execute();
		else if (WebSocketManager.loginMode == 1) new PushLinkUpdateTask().execute();
	}

}
