package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;

import java.util.HashMap;

/*
 * KeyPostTask: sends the job held in the data store as a CancelJob request
*/
public class KeyPostTask extends BaseSyncTask {
    @Override
    protected String runTask() throws ParseTreeErrorException, SyncException {
        // With no data store nothing is sent, yet SUCCESS is still returned.
        if(dataStore != null) {
            HashMap job;
            synchronized (dataStore){
                job = dataStore.getJob();
            }
           // The job is read under the store's lock, but the CancelJob request is built and sent
           // outside it.
           ParseTreeHash job_pth = new ParseTreeHash(job);
            CancelJob cj = new CancelJob(job_pth);
            cj.execute().get();
        }
        return "SUCCESS";
    }
}
