/*
 * Base for requests to the public endpoint. The address is row 2 of the server list for the
 * default stored data center, with /VCR/public appended. Before the subclass's fillRequest runs,
 * populateHash fills loginhashed1pwd with the salted hash of the AppState passwords and macaddress
 * with AppState.buildKey(). The request template must therefore contain both slots.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.LoginService;
import ca.galdanex.camera.AppState;

import java.util.ArrayList;

public abstract class LoginTask extends ServerTask
{

    public LoginTask(String TaskName, ParseTreeHash requestHash,
                      RequestMethod method) throws SyncRetryException
    {
        super(SyncUtils.getDefaultStoredValue(), "", TaskName, requestHash, method);

        // look up the server addresses
        ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

        // For example, default id 0 needs at least three rows and a non-empty row 2; entry 0 of
        // row 2 plus /VCR/public becomes serverURL.
        if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
                && allADDRS_thisEMAILID.get(2).size() > DataCenterId)
        {
            this.serverURL = allADDRS_thisEMAILID.get(2).get(DataCenterId) + "/VCR/public";
        }
        else
        {
            throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
        }
    }

    protected abstract void fillRequest(ParseTreeHash h) throws ParseTreeErrorException;

    @Override
    protected void populateHash(ParseTreeHash h) throws ParseTreeErrorException
    {
        // super call
        h.get("loginhashed1pwd").set(LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(),
                AppState.getInstance().getLoginHashedPassword()));
        h.get("macaddress").set(AppState.getInstance().buildKey());
        // subclass call
        fillRequest(h);
    }


}
