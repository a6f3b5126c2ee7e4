/*
 * Broadcast receiver that reads the stored user entries when it fires. If entry 8 is non-empty, it
 * saves a push-user record, including the client unique ID, to the user database and then starts
 * PushService. The connectivity receiver repeats these same steps whenever a network is connected.
 */
package ca.galdanex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.AccountStore;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.PushService;
import ca.galdanex.camera.UserDatabaseHelper;

import java.util.HashMap;
import java.util.Map;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
       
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
            // The save holds the helper's monitor, the same lock the connectivity receiver takes
            // for its identical save.
            synchronized (userDatabaseHelper) {

                userDatabaseHelper.saveUser((HashMap) pushData);
            }

            Intent pushService = new Intent(context, PushService.class);
            pushService.putExtra("MainProcessOnKey", AppState.getInstance().getBm());
            context.startService(pushService);
        }
    }
}
