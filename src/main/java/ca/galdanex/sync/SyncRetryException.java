/*
 * SyncException subtype; ShareSyncTask catches it to skip one VF and continue.
 */
package ca.galdanex.sync;

public class SyncRetryException extends SyncException {

    public SyncRetryException(String failed_package) {
        super(failed_package);
    }

}
