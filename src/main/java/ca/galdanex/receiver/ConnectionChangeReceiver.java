/*
 * Broadcast receiver for connectivity changes that keeps push and sync state in step with the
 * network. On any connected network it saves a push-user record and starts PushService, as the
 * boot receiver does. Then, if a static application context is set and a logged-in user exists, a
 * connect runs sync, WebSocket and cloud startup once per pending cycle, while a disconnect stops
 * those services and re-arms the pending flag. The static fields are set from outside this class
 * and persist across broadcasts.
 */
package ca.galdanex.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ca.galdanex.camera.AccountStore;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.PushService;
import ca.galdanex.camera.UserDatabaseHelper;
import ca.galdanex.sync.BetaKeyUpdateTask;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.util.HashMap;
import java.util.Map;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    
	/**
	 * Starts true, so the first connected broadcast runs the startup. It is set false after that
	 * run and back to true on each disconnect.
	 */
	public static boolean syncPending = true;
    /**
     * Must be non-null, along with a non-null cloud service, before the cloud connect is
     * attempted.
     */
    public static Activity activity = null;
    /**
     * While this is null, the whole login-dependent part of onReceive is skipped.
     */
    public static Context appContext = null;
    public static ContactMessageActivity2 contactActivity = null;
    
   @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, which skips this block and also the
        // login-dependent block below.
        if ((networkInfo != null) && (networkInfo.isConnected())) {

                    AccountStore store = AccountStore.getInstance(context);

                    String[] userdetails = store.getAllUsers();

                    // Get push user attributes from store
                    if (!userdetails[8].equals("")) {
                        String clientUniqueID = store.getClientUniqueID();

                        Map<String, String> pushData = new HashMap<String, String>();
                        pushData.put("EmailID", userdetails[1]);
                        pushData.put("NormalHashedpwd0", userdetails[3]);
                        pushData.put("loginhashed1pwd", userdetails[8]);
                        pushData.put("ClientUniqueID", clientUniqueID);
                        // Insert push user attributes in DB
                        UserDatabaseHelper userDatabaseHelper = UserDatabaseHelper.getInstance(context);
                        synchronized (userDatabaseHelper) {

                            userDatabaseHelper.saveUser((HashMap) pushData);
                        }

                        Intent pushService = new Intent(context, PushService.class);
                        pushService.putExtra("MainProcessOnKey", AppState.getInstance().getBm());
                        context.startService(pushService);
                    }


            }
        if (appContext != null) {
            AccountStore store = AccountStore.getInstance(appContext);
            String[] userdetails = store.getLoggedInUsers();
            if ((networkInfo != null) && (!userdetails[8].equals(""))) {
                int usertype = store.getUserType(userdetails[1]);
                if (networkInfo.isConnected()) {
                    // This flag makes startup run once per connection. For example, two connected
                    // broadcasts in a row run it only on the first, until a disconnect sets it
                    // true again.
                    if (ConnectionChangeReceiver.syncPending) {
                        if(SyncUtils.isLoggedIn()){
                            // Full users get sync, a WebSocket reconnect and the cloud connect.
                            // Beta users get only a key update task. Other types get nothing, but
                            // the flag is still cleared.
                            if(usertype == AccountStore.fullUserType.intValue())
                            {
                                SyncUtils.startSyncTasks();
                                WebSocketManager.reconnect();
                                if((activity != null) && CloudUtils.createCloudService() != null)
                                {
                                    CloudUtils.createCloudService().connect(activity);
                                }
                            }
                            else if (usertype == AccountStore.betaUserType.intValue())
                            {
                                BetaKeyUpdateTask betaKeyUpdateTask= new BetaKeyUpdateTask();
                                betaKeyUpdateTask.execute();

                            }
                        }
                        ConnectionChangeReceiver.syncPending = false;
                    }

                    // The contact screen's names are recoloured on every connected broadcast,
                    // whatever syncPending holds.
                    if(contactActivity!=null)
                    {
                        contactActivity.setViewNamesColor(true);
                    }
                } else {
                    // On disconnect, the teardown runs every time and is not gated by syncPending.
                    if(CloudUtils.createCloudService()!=null)
                    {
                        CloudUtils.createCloudService().stop();
                    }
                    ConnectionChangeReceiver.syncPending = true;
                    WebSocketManager wsctx = WebSocketManager.getInstance(context);
                    wsctx.disconnect();
                    WebSocketManager.stopWatchdog();
                    PushService.disconnect();
                    if(contactActivity!=null){
                        contactActivity.setViewNamesColor(false);
                    }

                }
            }
        }
    }
}
