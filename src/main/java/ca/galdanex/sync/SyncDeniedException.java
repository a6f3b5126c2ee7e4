/*
 * SyncException subtype that passes the failed package name to its parent.
 */
package ca.galdanex.sync;

public class SyncDeniedException extends SyncException {

    public SyncDeniedException(String failed_package) {
        super(failed_package);
    }

}
