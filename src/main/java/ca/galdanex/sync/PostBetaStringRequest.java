/*
 * Posts a beta-string change. populateHash copies the old and new beta values and beta0 from
 * requestHash. It sets loginhashed1pwd from the salted hash of the stored password hashes, and
 * sets newbeta2hash to the SHA-256 hex of newbeta1 followed by newbeta2. The result is SUCCESS
 * only when the response text contains the server's update-succeeded marker.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKey;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.QSystem;

public class PostBetaStringRequest extends ServerTask {

    public PostBetaStringRequest(ParseTreeHash request) throws SyncRetryException {
        // The data center id is parsed from the default stored value, so a non-numeric value
        // throws NumberFormatException here.
        super(Integer.valueOf(SyncUtils.getDefaultStoredValue()),"","PostBetastring",request, RequestMethod.POST );
        try {
            requestTemplate = new ParseTreeTemplateKeyList("header;EMAILID;DATACENTERID;DATACLUSTERID;loginhashed1pwd;oldbeta1;oldbeta2;newbeta1;newbeta2;newbeta2hash;beta0;", ";");
            responseTemplate = new ParseTreeTemplateKey("response", ";");
        } catch (ParseTreeErrorException e) {

        }
    }

    @Override
    protected String parseResponse(ParseTreeHash requestHash, ParseTreeObject responseObject) {
        String actionStatus = "FAIL";
        try {
            // A substring match, so the marker counts as success anywhere in the response text.
            if ( responseObject.get().contains("MESSAGEUpdateBetaSUCCEED")) {
                actionStatus = "SUCCESS";
            }
        } catch (ParseTreeErrorException e) {

        }
        return actionStatus;
    }

    @Override
    protected void populateHash(ParseTreeHash request) throws ParseTreeErrorException {
        request.copyFrom(requestHash, new String[]{"oldbeta1", "oldbeta2", "newbeta1", "newbeta2", "beta0"});
        request.get("loginhashed1pwd").set(LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(), AppState.getInstance().getLoginHashedPassword()));
        // The input is plain concatenation, for example "ab" and "cd" hash as "abcd", so a
        // different split of the same characters gives the same hash.
        request.get("newbeta2hash").set(QSystem.sha256Hex(requestHash.get("newbeta1").get()+requestHash.get("newbeta2").get()));
    }

}
