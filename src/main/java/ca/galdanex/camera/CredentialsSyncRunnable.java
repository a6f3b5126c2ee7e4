/*
 * Starts an account sync with the stored credentials when PushService.mainProcessKey is false, and
 * does nothing otherwise. It reads the saved user record under a lock, Base64-encodes the client
 * ID, and runs an AccountSyncTask only if all four values are non-empty.
 */
package ca.galdanex.camera;

import android.os.AsyncTask;

import java.util.HashMap;
import org.java_websocket.util.Base64;

class CredentialsSyncRunnable implements Runnable {
	final PushSocket socket;

	CredentialsSyncRunnable(PushSocket socket) {
		this.socket = socket;
	}

	public void run() {
		synchronized (PushService.mainProcessKey) {
			if (PushService.mainProcessKey) {
				return;
			}
		}
		
		final UserDatabaseHelper tempStore = UserDatabaseHelper.getInstance(PushService.appContext);
		HashMap credentials = new HashMap();
		synchronized(tempStore) {
			credentials = tempStore.loadUser();
		}
		// When no user record is stored, nothing is started.
		if (!credentials.isEmpty()) {
			String login = (String)credentials.get("EmailID");
			String cred = (String)credentials.get("NormalHashedpwd0");
			String password = (String)credentials.get("loginhashed1pwd");
			String clientID = Base64.encodeBytes(((String)credentials.get("ClientUniqueID")).getBytes());
			if (!login.isEmpty() && !cred.isEmpty() && !password.isEmpty() && !clientID.isEmpty()) {
				AsyncTask<Void, Void, HashMap> t = new AccountSyncTask(login, cred, password, clientID);
				t.execute();
			}
		}	
	}
}
