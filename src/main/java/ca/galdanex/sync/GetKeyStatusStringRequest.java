/*
 * Requests a key status string for one VF identified by VFNAME and OWNER. Only those two fields
 * are copied from the stored hash, while the VF's data-center fields named in the template are not
 * copied here. The response is not inspected.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetKeyStatusStringRequest extends BetaLoginTask {

    public GetKeyStatusStringRequest(ParseTreeHash requestHash) throws ParseTreeErrorException, 
    SyncRetryException {
		super("GetKeyStatusstring", requestHash, RequestMethod.POST);
		
		// DATACENTERID and DATACLUSTERID appear twice: once after EMAILID and again after VFNAME
		// and OWNER.
		requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;VFNAME;OWNER;DATACENTERID;DATACLUSTERID;",";");
		responseTemplate = new ParseTreeTemplateKey("epsilon|mu|", ";");	
		}

	@Override
	protected void fillRequest(ParseTreeHash requestHash) {
		
		// Only VFNAME and OWNER are taken from the stored request hash
		requestHash.copyFrom(super.requestHash, new String[]{"VFNAME", "OWNER"});
	}

	@Override
	protected String parseResponse(ParseTreeHash requestHash,
			ParseTreeObject response) {
		return "SUCCESS";	}
}
