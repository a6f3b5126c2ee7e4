/*
 * Fetches the contact list from the server as a credential check, then passes the contacts to the
 * message screen. The first time the stored code status differs from VCODE_STATUS_FAILED, it
 * re-enables the socket and starts syncing. runTask stores the contacts in messages. onSuccess
 * updates AccountStore, AppState, WebSocketManager and SyncUtils in that order, and then returns a
 * result to the credential screen.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.QMessageActivity;
import ca.galdanex.camera.UserCredentialSetAndCheckActivity;
import ca.galdanex.camera.AccountStore;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;
import java.util.HashMap;

public class CredentialCheckTask extends PendingTask{

    ArrayList messages;

    /**
     * Starts with an empty list and puts this task's own failure and reconnect runnables into the
     * inherited retry and toast fields.
     */
    public CredentialCheckTask(){
        messages = new ArrayList();
        retryTask = new CredentialNetworkFailsRunnable(this);
        reconnectToast = new CredentialNetworkReconnectRunnable(this);
        reconnectFailToast = new CredentialNetworkReconnectFailRunnable(this);
    }

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        ParseTreeHash sendHash = new ParseTreeHash(new HashMap<String, String>());
        GetContactListRequest request = new GetContactListRequest(sendHash);
        request.execute();
        ArrayList contactNames = request.getContacts();
        messages = contactNames;
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).updateContacts(messages);
        }
        AccountStore userHelper = AccountStore.getInstance(SyncUtils.appContext);
        // The block sets the very status it tests for, so a later success for the same email id
        // skips the reconnect, the sync restart and returnResult.
        if(userHelper.getVCodeStatus(AppState.getInstance().getEmailId()) != AccountStore.VCODE_STATUS_FAILED.intValue()) {
            userHelper.setVCodeStatus(AppState.getInstance().getEmailId(), AccountStore.VCODE_STATUS_FAILED);
            AppState.getInstance().setFlagU(true);
            // The socket-disabled and busy flags are cleared and the login mode reset before the
            // connection check and startSyncTasks run.
            WebSocketManager.disabled = false;
            SyncUtils.busy = false;
            WebSocketManager.loginMode = 0;
            if (!WebSocketManager.getInstance(SyncUtils.appContext).isConnected()) {
                WebSocketManager.reconnect();
            }
            SyncUtils.startSyncTasks();
            if (SyncUtils.currentActivity instanceof UserCredentialSetAndCheckActivity) {
                ((UserCredentialSetAndCheckActivity) SyncUtils.currentActivity).returnResult();
            }
        }
    }
}
