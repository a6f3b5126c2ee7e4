/*
 * Sends the session key, cipher key and key bundle held in SyncUtils to the server, and when that
 * succeeds, records that a verification code exists on the server, restarts syncing and tells the
 * user. runTask copies the static keys into oldBeta1 and oldBeta2 before it builds the request.
 * onSuccess then updates AccountStore, WebSocketManager, the sync tasks and the credential screen.
 * The three runnables set in the constructor show network messages on that screen.
 */
package ca.galdanex.sync;

import android.widget.Toast;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.R;
import ca.galdanex.camera.UserCredentialSetAndCheckActivity;
import ca.galdanex.camera.AccountStore;

import java.util.HashMap;

public class BetaKeyUpdateTask extends PendingTask{

    String oldBeta1;
    String oldBeta2;

    /**
     * Puts this task's own failure and reconnect runnables into the inherited retryTask,
     * reconnectToast and reconnectFailToast fields, and each one holds a back-reference to this
     * task.
     */
    public BetaKeyUpdateTask(){
        retryTask = new BetaNetworkFailsRunnable(this);
        reconnectToast = new BetaNetworkReconnectRunnable(this);
        reconnectFailToast = new BetaNetworkReconnectFailRunnable(this);
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        HashMap<String,String> map = new HashMap<String, String>();

        oldBeta1 = SyncUtils.sessionKey;
        oldBeta2 = SyncUtils.cipherKey;

        map.put("oldbeta1", oldBeta1);
        map.put("oldbeta2", oldBeta2);
        map.put("newbeta1", SyncUtils.sessionKey);
        map.put("newbeta2", SyncUtils.cipherKey);
        map.put("beta0", SyncUtils.keyBundle);

        // Any exception from execute propagates out of runTask, so SUCCESS is returned only when
        // the request completes without throwing.
        PostBetaStringRequest request = new PostBetaStringRequest(new ParseTreeHash(map));
        request.execute();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        AccountStore userHelper = AccountStore.getInstance(SyncUtils.appContext);
        userHelper.setVeriCodeExistOnServer(SyncUtils.userName, "1");
        userHelper.setVCodeStatus(SyncUtils.userName, AccountStore.VCODE_STATUS_FAILED);
        // Login mode is reset to 0 before the connection check, and a reconnect is attempted only
        // when the socket reports that it is not connected.
        WebSocketManager.loginMode = 0;
        if(! WebSocketManager.getInstance(SyncUtils.appContext).isConnected()){
            WebSocketManager.reconnect();
        }
        SyncUtils.startSyncTasks();
        new PhotoSizeCheckTask().execute(new Void[]{});
        String result = SyncUtils.appContext.getResources().getString(R.string.VChasbeenset);
        Toast.makeText(SyncUtils.appContext, result, Toast.LENGTH_SHORT).show();
        // The credential screen is never closed directly; it decides for itself through
        // finishIfSelfieNotShown.
        if(SyncUtils.currentActivity instanceof UserCredentialSetAndCheckActivity){
            ((UserCredentialSetAndCheckActivity)SyncUtils.currentActivity).finishIfSelfieNotShown();
        }
    }

}
