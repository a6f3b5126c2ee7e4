/*
 * Base for requests sent to row 2 of the server list without the /VCR/public suffix. They
 * authenticate with the salted AppState password hash and a beta2 digest. The data center is
 * either given or taken from SyncUtils.getDefaultStoredValue(). populateHash fills the two
 * credential slots and then calls the subclass's fillRequest.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.LoginService;
import ca.galdanex.camera.QSystem;

import java.util.ArrayList;

public abstract class SecondaryLoginTask extends ServerTask
{

	public SecondaryLoginTask(Integer DataCenterId, String TaskName, ParseTreeHash requestHash,
			RequestMethod method) throws SyncRetryException
	{
		super(DataCenterId, "", TaskName, requestHash, method);

		// look up the server addresses
		ArrayList<ArrayList<String>> allADDRS_thisEMAILID = LoginService.fetchServerList(SyncUtils.appContext);

		// Replaces the row-1 address the superclass chose with the row-2 entry at the same index;
		// an index outside row 2 throws TASK_STATUS_INVALID_DATACENTERID.
		if (DataCenterId >= 0 && allADDRS_thisEMAILID.size() >= 3
				&& allADDRS_thisEMAILID.get(2).size() > DataCenterId)
		{
			this.serverURL = allADDRS_thisEMAILID.get(2).get(DataCenterId);
		}
		else
		{
			throw new SyncRetryException("TASK_STATUS_INVALID_DATACENTERID");
		}
	}

	public SecondaryLoginTask(String TaskName, ParseTreeHash requestHash, RequestMethod method)
			throws SyncRetryException
	{
		this(SyncUtils.getDefaultStoredValue(), TaskName, requestHash, method);
	}

	protected abstract void fillRequest(ParseTreeHash h) throws ParseTreeErrorException;

	@Override
	protected void populateHash(ParseTreeHash h) throws ParseTreeErrorException
	{
		// super call
		h.get("loginhashed1pwd").set(
				LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(),
						AppState.getInstance().getLoginHashedPassword()));
		// beta2 is the SHA-256 hex of sessionKey followed by cipherKey, recomputed on every
		// request.
		h.get("beta2").set(QSystem.sha256Hex(SyncUtils.sessionKey + SyncUtils.cipherKey));
		// subclass call
		fillRequest(h);
	}
}
