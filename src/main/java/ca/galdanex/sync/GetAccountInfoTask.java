/*
 * Requests account figures using the credentials BetaLoginTask adds: server date, registration
 * date, month counts and dollar amounts. The base header and credential fields are all the request
 * needs, so fillRequest adds nothing. parseResponse accepts any reply that parses, and callers
 * read the six fields from the object execute returns.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetAccountInfoTask extends BetaLoginTask
{
    public GetAccountInfoTask(ParseTreeHash requestHash) throws ParseTreeErrorException, SyncRetryException
    {
        super("GetAccountInfo", requestHash, RequestMethod.POST);
        String requestTemplateStr = "header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;";
        requestTemplate = new ParseTreeTemplateKeyList(requestTemplateStr,";");
        String responseTemplateStr = "[currentserverdate;registrationdate;numfreemonth;numearnedmonth;paiddollars;vcruseddollars;]";
        responseTemplate = new ParseTreeTemplateKey(responseTemplateStr,";");
    }

    @Override
    protected void fillRequest(ParseTreeHash h)
    {
        // do nothing
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject result)
    {
        return "SUCCESS";
    }
}
