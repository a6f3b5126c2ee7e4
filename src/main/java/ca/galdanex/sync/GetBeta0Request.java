/*
 * Sends a GetBeta0 POST whose fields are copied from the stored request hash. The response is
 * declared as a single beta0 value that is never read here, so the request reports success
 * whenever parsing is reached.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

/**
 * Sync request that fetches beta0, sending a copy of the stored request hash.
 */
public class GetBeta0Request extends LoginTask {

	public GetBeta0Request(ParseTreeHash requestHash) throws ParseTreeErrorException,
	SyncRetryException {
		super("GetBeta0", requestHash, RequestMethod.POST);

		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;VCRJOBID;VCRPUBLICKEY;",
				";");
		responseTemplate = new ParseTreeTemplateKey("beta0", ";");
	}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {
		// Copies every entry of the hash given at construction into the outgoing hash.
		requestHash.copyFrom(super.requestHash);
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject response) {
		// The beta0 value is not inspected here.
		return "SUCCESS";
	}
}
