/*
 * Requests the GetVstring value for one VF (name and owner) as a beta-login POST, and succeeds
 * when the server returns a non-empty response.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class GetVstringRequest extends BetaLoginTask {

    /**
     * Fields copied from the originating hash into the outgoing request by fillRequest.
     */
    public static final String[] vfOwnerKeys = new String[]{"VFNAME","OWNER"};

    public GetVstringRequest(ParseTreeHash request) throws ParseTreeErrorException, SyncRetryException    {
        super("GetVstring",request, RequestMethod.POST);
        requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;VFNAME;OWNER;DATACENTERID;DATACLUSTERID;",";");
        responseTemplate = new ParseTreeTemplateKey("response",";");
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) {
        try {
            // An empty response string or a parse error both yield FAIL.
            if ( ! responseObject.get().isEmpty() ) {
            return "SUCCESS";
            }
        } catch (ParseTreeErrorException e) {

        }
        return "FAIL";
    }

    @Override
    protected void fillRequest(ParseTreeHash request) {
        request.copyFrom(requestHash,GetVstringRequest.vfOwnerKeys);
    }
}
