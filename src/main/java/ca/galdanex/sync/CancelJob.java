/*
 * Sends a UserCancelJob POST that carries the login fields plus the VCRJOBID taken from the
 * caller's hash. The response is read as a single VCRSTATUS value. When that value is "succeeded",
 * the local VcrDatabase is emptied while its lock is held.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class CancelJob extends LoginTask {
	
	public CancelJob( final ParseTreeHash reqHash ) throws ParseTreeErrorException, SyncRetryException {
		super("UserCancelJob", reqHash, RequestMethod.POST);
		requestTemplate = new ParseTreeTemplateKeyList( "header;"+
				"EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;VCRJOBID;", ";" );
		responseTemplate = new ParseTreeTemplateKey("VCRSTATUS", ";");
	}
	
	@Override
	protected String parseResponse(ParseTreeHash req, ParseTreeObject rep) throws ParseTreeErrorException {
		// The result is "SUCCESS" whatever the status, so callers cannot tell a refused cancel
		// from a successful one by the return value.
		if(rep.get().equals("succeeded")) {
			VcrDatabase inst = VcrDatabase.getInstance(SyncUtils.appContext);
			synchronized ( inst ) {
				inst.clearAll();
			}
		} // if succeeded
		return "SUCCESS";
	}

	@Override
	protected void fillRequest(ParseTreeHash reqHash) throws ParseTreeErrorException {
		// Only VCRJOBID is copied into the outgoing hash.
		reqHash.get("VCRJOBID").set(requestHash.get("VCRJOBID").get());
	}
}
