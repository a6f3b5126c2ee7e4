/*
 * Asks the given data center, using a ticket, for a free file server name. The response is
 * declared as a single link value, and parseResponse returns "SUCCESS" without reading it.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetFreeFileServerNameRequest extends TicketTask {

	public GetFreeFileServerNameRequest(Integer dataCenterId,
			ParseTreeHash requestHash) throws ParseTreeErrorException,
			SyncException {
		super(dataCenterId, "GetFreeFileServerName", requestHash, RequestMethod.POST);

		// The ticket id field, ticketidonserver, is sent in place of the login hash that other
		// requests send.
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;",";");
		responseTemplate= new ParseTreeTemplateKey("link", ";");	
		}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) {
		return "SUCCESS";
	}
}
