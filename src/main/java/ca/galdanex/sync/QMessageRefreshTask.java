/*
 * Fetches message language data from the server into result. Any exception from execute propagates
 * out of runTask. On success, the message tabs are refreshed when that screen is current.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.camera.QMessageActivity;

import java.util.HashMap;

public class QMessageRefreshTask extends PendingTask{

    private ParseTreeObject result;

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        ParseTreeHash sendHash = new ParseTreeHash(new HashMap<String, String>());
        GetBicdroidMessageLanguageRequest request = new GetBicdroidMessageLanguageRequest(sendHash);
        result = request.execute();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {

        if(SyncUtils.currentActivity instanceof QMessageActivity){
            ((QMessageActivity)SyncUtils.currentActivity).refreshTabs();
        }
    }
}
