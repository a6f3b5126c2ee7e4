/*
 * Sends the GetPushServerURLwithpwd account request as a POST carrying email, data-center,
 * cluster, hashed-password and MAC fields, and reports success for any response without reading
 * its link field.
 */
package ca.galdanex.sync;

import android.content.Context;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetPushServerUrlRequest2 extends AccountTask {
    public GetPushServerUrlRequest2(Integer dataCenterId,ParseTreeHash requestHash,Context context) throws ParseTreeErrorException, SyncRetryException  {
        super(dataCenterId,"GetPushServerURLwithpwd",requestHash, RequestMethod.POST, context);
        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;",";");
        responseTemplate = new ParseTreeTemplateKey("link",";");
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) {
        // Returns SUCCESS without looking at the response object, so the returned link is not read
        // here.
        return "SUCCESS";
    }

    /**
     * Adds no fields, so the request carries only what the template and base task supply.
     */
    @Override
    protected void fillRequest(ParseTreeHash request) {

    }
}
