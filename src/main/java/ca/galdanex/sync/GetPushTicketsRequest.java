/*
 * Asks a data center for push tickets and saves whatever the response holds into the ticket
 * database under that center's id. SyncUtils.fetchTickets runs this request when it has no stored
 * ticket, then reads the saved tickets back from the same database.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;

public class GetPushTicketsRequest extends BetaLoginTask
{
	
	public GetPushTicketsRequest(Integer dataCenterIndex, ParseTreeHash data) throws ParseTreeErrorException, SyncRetryException
	{
		super(dataCenterIndex, "GetPushTickets", data, RequestMethod.POST);
		
		// Request fields are split on semicolons; fillRequest supplies macaddress from the app
		// state key.
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;macaddress;", ";"); 
		responseTemplate = new ParseTreeTemplateKey("[ticketidonserver;TICKET;]", ";"); 
	}
	
	@Override
	protected String parseResponse(ParseTreeHash ret, ParseTreeObject response)
	{
		if (SyncUtils.appContext != null)
		{
			final TicketDatabase ticketDb = TicketDatabase.getInstance(SyncUtils.appContext);

			try
			{

				// The ticket database singleton is locked here, and SyncUtils.fetchTickets takes
				// tickets under the same lock, so saving and taking do not overlap.
				synchronized (ticketDb)
				{
					ticketDb.saveTickets(response, DataCenterId.intValue());
				}

				return "SUCCESS";
			}
			catch (Exception e)
			{
			}
		}

		// Reached when there is no application context or when saving threw; the exception itself
		// is dropped.
		return "FAIL";
	}

	@Override
	protected void fillRequest(ParseTreeHash request) throws ParseTreeErrorException
	{
		request.get("macaddress").set(AppState.getInstance().buildKey());
	}
}
