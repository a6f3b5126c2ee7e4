/*
 * Takes one job from the shared data store and runs a job-status check for it, blocking until that
 * check finishes. It reports SUCCESS whether or not a data store is present.
 */
package ca.galdanex.sync;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;

import java.util.HashMap;

public class FlushQueueTask extends BaseSyncTask
{
	@Override
	protected String runTask() throws ParseTreeErrorException, SyncException
	{
		if(dataStore != null)
		{
			HashMap<String, String> request; 
			synchronized (dataStore) {
				request = dataStore.getJob();
			}
			ParseTreeHash checkParams = new ParseTreeHash(request);
			final CheckJobStatusTask checkJobStatusTask = new CheckJobStatusTask(checkParams);
			// get() waits for the check to complete, so this task does not finish before the job
			// has been checked.
			checkJobStatusTask.execute().get();
		}
		return "SUCCESS";
	}

}
