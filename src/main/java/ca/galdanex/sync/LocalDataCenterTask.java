/*
 * Makes sure the user's credentials are registered in the local data center, then opens the push
 * connection to that center's coordinator servers. It sends a push ticket and a salted hash of the
 * PIN and password. It fails with an exception only when the center or contact id is negative; a
 * missing push link skips the connection but still reports SUCCESS.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.LoginService;

public class LocalDataCenterTask extends PendingTask
{
	@Override
	protected String runTask() throws ParseTreeErrorException, SyncException
	{
		int dataCenterId = LoginService.getDataCenterId(SyncUtils.appContext);
		int contactId = LoginService.ensureCredentialInCenter (	
				dataCenterId, 	// center to contact 
				AppState.getInstance().getUserName(), 	// user's ID 
				AppState.getInstance().getLoginHashedPassword(),	// user's password
				AppState.getInstance().getNormalHashedPassword(), 	// user's PIN 
				SyncUtils.appContext );		// application context 
		
		// A negative value from either lookup means failure, and it aborts the task before any
		// push link or ticket is fetched.
		if (dataCenterId < 0 || contactId < 0)
		{
			throw new SyncException("LOCALDATACENTER_ERROR");
		}

		String coordinatorServers = SyncUtils.getPushLink(dataCenterId);
		String ticket = null;
		// The ticket is the second element of what fetchTickets returns; a null or shorter result
		// leaves the ticket null and the connection is still attempted.
		String[] tick = SyncUtils.fetchTickets(dataCenterId);
		if(tick != null && tick.length >= 2)
			ticket = tick[1];
		
		if (coordinatorServers != null && SyncUtils.appContext != null)
		{
			WebSocketManager push = WebSocketManager.getInstance(SyncUtils.appContext);
			push.connect(coordinatorServers, ticket, 
					String.valueOf(contactId),
					LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(),	// user's PIN
					AppState.getInstance().getLoginHashedPassword()));	// user's password
		}
		return "SUCCESS";
	}

}
