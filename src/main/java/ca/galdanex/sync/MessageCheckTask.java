/*
 * Posts an empty hash through PostBicdroidMessage. Any exception from execute propagates out of
 * runTask; otherwise the task returns SUCCESS and keeps no response data.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.camera.QMessageActivity;

import java.util.HashMap;

public class MessageCheckTask extends PendingTask{

    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        PostBicdroidMessage request = new PostBicdroidMessage(new ParseTreeHash(new HashMap<String, String>()));
        request.execute();
        return "SUCCESS";
    }

    @Override
    protected void onSuccess() {
        if(SyncUtils.currentActivity instanceof QMessageActivity){

        }
    }
}
