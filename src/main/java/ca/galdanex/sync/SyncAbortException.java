/*
 * Checked exception with an optional message, separate from SyncException.
 */
package ca.galdanex.sync;

public class SyncAbortException extends Exception {
    public SyncAbortException() {
        super();
    }
    public SyncAbortException(String s) {
        super(s);
    }
}
