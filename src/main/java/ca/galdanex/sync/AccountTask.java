/*
 * Base for requests made with credentials carried in the request hash rather than the app's stored
 * login. The data center comes from SyncUtils.getStoredValue, keyed by the request's EmailID
 * value. The address comes from row 1 of the server list, and the cluster from
 * ensureCredentialInCenter using the request's two password hashes. populateHash then writes these
 * identity fields and hands off to the subclass's fillRequest.
 */
package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.LoginService;

import java.util.ArrayList;

public abstract class AccountTask extends ServerTask
{

    /**
     * Construction throws TASK_STATUS_INVALID_DATACENTERID in four cases: a negative id, fewer
     * than three list rows, a row 1 too short for the id, or a negative cluster id.
     */
    public AccountTask(Integer DataCenterId, String TaskName, ParseTreeHash requestHash,
                       RequestMethod method, Context context) throws ParseTreeErrorException, SyncRetryException
    {
        super(SyncUtils.getStoredValue(context, requestHash.get("EmailID").get()), TaskName,
                requestHash, method);

        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(context);

        if (this.DataCenterId < 0 || (allADDRS_thisEMAILID.size() < 3
                || allADDRS_thisEMAILID.get(1).size() <= this.DataCenterId))
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
        // Lets execute run even while SyncUtils.appContext is null.
        requiresContext = false;
        this.serverURL = allADDRS_thisEMAILID.get(1).get(this.DataCenterId);

        // The salted login hash is computed once here and reused by every execute call on this
        // task.
        loginHash = LoginActivity.hashCredentialsSalted(requestHash.get("NormalHashedpwd0").get(),
                requestHash.get("loginhashed1pwd").get());

        this.emailId = requestHash.get("EmailID").get();
        this.clientId = requestHash.get("ClientUniqueID").get();

        ClusterId = LoginService.ensureCredentialInCenter(this.DataCenterId,
                requestHash.get("EmailID").get(), requestHash.get("loginhashed1pwd").get(),
                requestHash.get("NormalHashedpwd0").get(), SyncUtils.appContext);

        if (ClusterId < 0)
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
    }

    protected abstract void fillRequest(ParseTreeHash h) throws ParseTreeErrorException;

    String loginHash = null;
    String clientId = null;
    String emailId = null;

    /**
     * Runs after execute has set EMAILID from AppState, so the request's own address replaces it.
     */
    @Override
    protected void populateHash(ParseTreeHash h) throws ParseTreeErrorException
    {
        // super call
        h.get("EMAILID").set(emailId);
        h.get("loginhashed1pwd").set(loginHash);
        // macaddress is filled only when the request template provides that slot.
        if (h.get("macaddress") != null)
        {
            h.get("macaddress").set(clientId);
        }
        // subclass call
        fillRequest(h);
    }

}
