/*
 * Callbacks for loading previous or next content and for ending a load.
 */
package ca.galdanex.camera;

public interface LazyLoadCallback {

    public void onLoadNext();

    public void onLoadPrevious();

    public void onLoadFinished();
}
