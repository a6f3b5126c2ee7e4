/*
 * Base for requests sent to row 1 of the server list. They authenticate with the salted AppState
 * password hash plus beta2, a SHA-256 hex digest of SyncUtils.sessionKey joined to cipherKey.
 * Callers either give a data center or fall back to SyncUtils.getDefaultStoredValue().
 * populateHash adds both credential fields and then calls the subclass's fillRequest.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.LoginService;
import ca.galdanex.camera.QSystem;

import java.util.ArrayList;

public abstract class BetaLoginTask extends ServerTask
{

    public BetaLoginTask(Integer DataCenterId, String TaskName, ParseTreeHash requestHash,
                      RequestMethod method) throws SyncRetryException
    {
        super(DataCenterId, "", TaskName, requestHash, method);

        // look up the server addresses
        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

        // Repeats the row-1 check made by the superclass constructor; a negative id, fewer than
        // three rows or a short row 1 throws TASK_STATUS_INVALID_DATACENTERID.
        if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
                && allADDRS_thisEMAILID.get(1).size() > DataCenterId)
        {
            this.serverURL = allADDRS_thisEMAILID.get(1).get(DataCenterId);
        }
        else
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
    }

    public BetaLoginTask(String TaskName, ParseTreeHash requestHash,
                         RequestMethod method) throws SyncRetryException
    {
        this(SyncUtils.getDefaultStoredValue(), TaskName, requestHash, method);
    }

    protected abstract void fillRequest(ParseTreeHash h) throws ParseTreeErrorException;

    @Override
    protected void populateHash(ParseTreeHash h) throws ParseTreeErrorException
    {
        // super call
        h.get("loginhashed1pwd").set(LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(),
                AppState.getInstance().getLoginHashedPassword()));
        // beta2 is recomputed on each request from the current sessionKey and cipherKey, so it
        // follows changes to them between calls.
        h.get("beta2").set(
                QSystem.sha256Hex(SyncUtils.sessionKey + SyncUtils.cipherKey));
        // subclass call
        fillRequest(h);
    }


}
