package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;

import java.util.HashMap;

/**
 * Starts a VCR job on the server. PostVCRRequest clears the local job data and saves the new job
 * with status 0.
 */
public class ClearQueueTask extends BaseSyncTask {
    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        PostVCRRequest request = new PostVCRRequest(new ParseTreeHash(new HashMap<String, String>()));
        request.execute();
        return "SUCCESS";
    }
}
