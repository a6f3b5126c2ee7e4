/*
 * Background task that hands its list arguments to runSync, which releases the storage backend.
 */
package ca.galdanex.sync;

import java.util.ArrayList;

public class SyncTask extends BaseShareTask {
    public SyncTask(StorageBase cloud, BaseCacheStore callback,
                    ContentHandler store, FileType fileType) {
        super(cloud, callback, store, fileType);
    }

    protected ArrayList runSync(ArrayList... pendingQueues) {
        this.cloud.release();
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Callers must pass one ArrayList[] array; separate arguments arrive as Object[] and the
        // cast throws ClassCastException.
        return runSync((ArrayList[]) params);
    }
}
