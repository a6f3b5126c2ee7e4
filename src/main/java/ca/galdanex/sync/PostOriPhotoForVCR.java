/*
 * Uploads a file to the VCR public endpoint and maps the server's one-word reply to a result code.
 * fillRequest copies the task's whole requestHash into the outgoing hash, and parseResponse
 * compares the reply against two fixed strings.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;

public class PostOriPhotoForVCR extends BetaLoginTask {

    public PostOriPhotoForVCR(ParseTreeHash _requestHash)
            throws ParseTreeErrorException, SyncRetryException {
        super("PostOriPhotoForVCR", _requestHash, RequestMethod.UPLOAD);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;beta2;filesize;", ";");
        this.responseTemplate = new ParseTreeTemplateKey("response",
                ";");
        // The path is appended to the base URL that the superclass constructor set.
        serverURL += "/VCR/public";
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        // NOSUCHFILE is returned as its own code, distinct from FAIL. Only "succeeded" gives
        // SUCCESS.
        if (_fullResponse.get().equals("NOSUCHFILE"))
        {
            return "NOSUCHFILE";
        }
        else if (_fullResponse.get().equals("succeeded"))
        {
            return "SUCCESS";
        }
        else
        {
            return "FAIL";
        }
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) {

        _requestHash.copyFrom(requestHash);
    }
}
