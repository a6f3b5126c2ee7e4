/*
 * Checked exception with an optional message, separate from SyncException.
 */
package ca.galdanex.sync;

public class SyncStateException extends Exception {
    public SyncStateException() {
        super();
    }
    public SyncStateException(String s) {
        super(s);
    }
}
