/*
 * Reconnects the push channel from stored data only. It reads the local data center's push link
 * and the user's home center and contact ids from the database. It connects the web socket without
 * a ticket only when the link is present and both ids are non-negative, and it reports SUCCESS
 * either way.
 */
package ca.galdanex.sync;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PushLinkUpdateTask extends BaseSyncTask
{
	@Override
	protected String runTask()
	{
		int dataCenterId = -1;
		int contactId = -1;
		String coordinatorServers = null;

		DatabaseHelper dbHelper;
		dbHelper = DatabaseHelper.getInstance(SyncUtils.appContext);

		// Any database failure, including a missing row, leaves the link null, which skips the
		// connection.
		try
		{
			synchronized (dbHelper)
			{
				HashMap<String, String> dcData = dbHelper.getLocalDataCenter();
				coordinatorServers = dcData.get("DCPUSHLINK");
			}
		}
		catch (Exception e1)
		{
			coordinatorServers = null;
		}
		
		ArrayList<Object> homeCenter;
	
		synchronized (dbHelper)
		{
			homeCenter = dbHelper.getHomeDataCenter(AppState.getInstance().getUserName());
		}
		// The home center list holds the center id first and the contact id second; a null list
		// keeps both at -1.
		if (homeCenter != null)
		{
			dataCenterId = (Integer) homeCenter.get(0);
			contactId = (Integer) homeCenter.get(1);
		}

		String password = AppState.getInstance().getLoginHashedPassword();
		String PIN = AppState.getInstance().getNormalHashedPassword();

		if (coordinatorServers != null && dataCenterId >= 0 && contactId >= 0)
		{
			WebSocketManager push = WebSocketManager.getInstance(SyncUtils.appContext);
			// Unlike LocalDataCenterTask, no push ticket is fetched; the ticket argument is null.
			push.connect(coordinatorServers, null,
					String.valueOf(contactId),
					LoginActivity.hashCredentialsSalted(PIN, password));
		}
		
		return "SUCCESS";
	}
}
