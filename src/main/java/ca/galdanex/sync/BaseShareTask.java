/*
 * Base for background share tasks, holding the storage backend, callback, content handler and file
 * type that subclasses and helper runnables read.
 */
package ca.galdanex.sync;

import android.os.AsyncTask;

public abstract class BaseShareTask extends AsyncTask {
    protected StorageBase cloud;
    protected BaseCacheStore callback;
    protected ContentHandler store;
    protected FileType fileType;

    public BaseShareTask(StorageBase cloud, BaseCacheStore callback,
                         ContentHandler store, FileType fileType) {
        this.cloud = cloud;
        this.callback = callback;
        this.fileType = fileType;
        this.store = store;
    }
}
