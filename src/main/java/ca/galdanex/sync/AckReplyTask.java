/*
 * Acknowledges receipt of a reply through the ticket endpoint, with AckReceiveOfReply as the task
 * name. The request copies the OWNER block and its nested serverackid list from the caller's hash,
 * and TicketTask fills ticketidonserver. Any reply whose payload parses counts as success.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class AckReplyTask extends TicketTask {
	
    public static final String[] copyKeys = {"[OWNER;DATACENTERID;DATACLUSTERID;[serverackid;];]",};
	
	public AckReplyTask(Integer DataCenterId, ParseTreeHash requestHash) throws ParseTreeErrorException, SyncException {
		super(DataCenterId, "AckReceiveOfReply", requestHash, RequestMethod.POST);
        String requestTemplateStr = "header;EMAILID;DATACENTERID;DATACLUSTERID;ticketidonserver;[OWNER;DATACENTERID;DATACLUSTERID;[serverackid;];];";
        requestTemplate = new ParseTreeTemplateKeyList(requestTemplateStr,";");
        responseTemplate = new ParseTreeTemplateKey("response", ";");
	}

    @Override
    protected String parseResponse(ParseTreeHash h, ParseTreeObject result)
    {
        return "SUCCESS";
    }

    @Override
    protected void fillRequest(ParseTreeHash h)
    {
        // copyFrom takes the structure named in copyKeys, which matches the bracketed tail of the
        // request template.
        h.copyFrom(requestHash,
                copyKeys);
    }

}
