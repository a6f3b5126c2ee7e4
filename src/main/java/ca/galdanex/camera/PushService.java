/*
 * Keeps a push connection to the server as an Android service. onStartCommand records whether the
 * main process is on, returns at once when the shared connection is already up, and otherwise
 * loads the stored user credentials and starts a PushConnectTask with them. The connection and the
 * listening thread live in static fields. disconnect closes the socket and then stops the thread
 * through resetListener.
 */
package ca.galdanex.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ca.galdanex.sync.BaseSocketClient;
import ca.galdanex.sync.SyncThread;

import java.util.HashMap;
import org.java_websocket.util.Base64;

/**
 * Class PushService implements push service.
 *
 */
public class PushService extends Service {

    /**
     * Listening thread; resetListener stops it by clearing its running flag.
     */
    static SyncThread pushClient = null;

    /**
     * onStartCommand checks this socket to skip reconnecting while it is connected.
     */
    static BaseSocketClient pushConnection = null;

    static volatile Boolean isConnecting = Boolean.valueOf(false);

    static Context appContext = null;

    static int retryCount = 0;

    public static boolean isRunning = false;

    static volatile Boolean mainProcessKey = Boolean.valueOf(false);

    /**
     * Method disconnect closes socket if it is connected.
     */
    public static void disconnect() {
        if (pushConnection != null) {
            if (pushConnection.isConnected()) {
                pushConnection.close();
                // The connected flag is cleared after close, so the next onStartCommand treats the
                // socket as down and connects again.
                pushConnection.setConnected(false);
            }
        }
        resetListener();
    }

    /**
     * Method resetListener shut down current listening thread.
     */
    public static void resetListener() {
        if (pushClient != null) {
            pushClient.running = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = getApplicationContext();
        Log.i("PushService", "in");
        if (intent != null) {
            synchronized (mainProcessKey) {
                mainProcessKey = intent.getBooleanExtra("MainProcessOnKey", false);
            }
        } else {
            // A null intent means the service was restarted by the system.
            synchronized (mainProcessKey) {
                mainProcessKey = false;
            }
        }
        if ((pushConnection != null) && pushConnection.isConnected()) {
            // Already connected: only the main process flag has changed.
            return Service.START_STICKY;
        } else {
            Log.i("PushService", "try to connect");
            String email;
            String password;
            String loginhashedpwd;
            String clientRid;
            String clientIdentity;
            HashMap<String, String> familiarPeople = new HashMap<String, String>();
            UserDatabaseHelper userDatabaseHelper = UserDatabaseHelper.getInstance(getApplicationContext());
            synchronized (userDatabaseHelper) {
                // The stored user is loaded while holding the helper's own lock.
                familiarPeople = userDatabaseHelper.loadUser();
            }
            if (!familiarPeople.isEmpty()) {
                email = familiarPeople.get("EmailID");
                password = familiarPeople.get("NormalHashedpwd0");
                loginhashedpwd = familiarPeople.get("loginhashed1pwd");
                clientRid = familiarPeople.get("ClientUniqueID");
                // Expects all four keys to be in the stored row. The client id is sent
                // Base64-encoded.
                clientIdentity = Base64.encodeBytes(clientRid.getBytes());
                if (!email.isEmpty() && !password.isEmpty() && !loginhashedpwd.isEmpty() && !clientIdentity.isEmpty()) {
                    new PushConnectTask(this, email, password, loginhashedpwd, clientIdentity).execute();
                    // START_STICKY lets the system restart the service; a restart arrives with a
                    // null intent.
                    return Service.START_STICKY;
                }
            }
        }
        // Without stored credentials, or when any of them is empty, the service asks not to be
        // restarted.
        return Service.START_NOT_STICKY;
    }
}
