/*
 * Sends a ValidateEmail POST with the login fields, beta2 and LOGINEMAIL entries. The response
 * template expects LOGINEMAIL and status per entry.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class ValidateEmailRequest extends SecondaryLoginTask {
	
	public ValidateEmailRequest( final ParseTreeHash reqHash ) throws ParseTreeErrorException, SyncRetryException {
		super("ValidateEmail", reqHash, RequestMethod.POST);
		requestTemplate = new ParseTreeTemplateKeyList( "header;" +
				"EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;[LOGINEMAIL;];",";");
		responseTemplate = new ParseTreeTemplateKey("[LOGINEMAIL;status;]",";");
	}
	
	@Override
	protected String parseResponse(ParseTreeHash req, ParseTreeObject rep) {
		// Always "SUCCESS". The per-email statuses in rep are not inspected here.
		return "SUCCESS";
	}
	
	@Override
	protected void fillRequest( ParseTreeHash reqHash ) {
		// The whole caller hash is copied, not a fixed key list.
		reqHash.copyFrom( requestHash );
	}
}
