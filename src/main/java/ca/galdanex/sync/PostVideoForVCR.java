/*
 * Uploads one VCR video and counts successful uploads in VCRActivity.progressCount. fillRequest
 * copies the task's whole requestHash into the outgoing hash. parseResponse increments the shared
 * counter only for a "succeeded" reply and reports FAIL for anything else.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.VCRActivity;

public class PostVideoForVCR extends LoginTask {
    public PostVideoForVCR(ParseTreeHash _requestHash)
            throws ParseTreeErrorException, SyncRetryException {
        super("PostVideoForVCR", _requestHash, RequestMethod.UPLOAD);
        this.requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;macaddress;VCRJOBID;VCRPHOTOID;VCRPHOTOPOSE;filesize;extension;randomnumber;", ";");
        this.responseTemplate = new ParseTreeTemplateKey("response",
                ";");
    }

    @Override
    protected String parseResponse(ParseTreeHash _response,
                                   ParseTreeObject _fullResponse) throws ParseTreeErrorException {
        if (_fullResponse.get().equals("succeeded"))
        {
            VcrDatabase.getInstance(SyncUtils.appContext);
            synchronized(VCRActivity.progressCount) {
                VCRActivity.progressCount += 1;
            }
            return "SUCCESS";

        } else
        {
            return "FAIL";
        }
    }

    @Override
    protected void fillRequest(ParseTreeHash _requestHash) {
        _requestHash.copyFrom(requestHash);
    }
}
