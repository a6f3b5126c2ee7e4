/*
 * Checked base for sync failures; keeps the constructor argument as detail, which getDetail
 * returns.
 */
package ca.galdanex.sync;

public class SyncException extends Exception {

    String detail;

    public SyncException(String failed_package) {
        super(failed_package);
        detail = failed_package;
    }

    public String getDetail() {
        return detail;
    }

}
