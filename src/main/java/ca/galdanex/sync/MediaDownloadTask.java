/*
 * Downloads media entries from cloud storage and unpacks them into the local store. Entries come
 * from two callback queries, first state 1 and then state 4. Each entry is tried up to five times,
 * with a five-second sleep after every empty read. A successful read updates the callback's state,
 * fetch and removal steps and publishes a progress tick. Progress ticks refresh the store's view,
 * and the finished list of additions triggers an upload when it is non-empty.
 */
package ca.galdanex.sync;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MediaDownloadTask extends BaseShareTask {

    public MediaDownloadTask(StorageBase cloud, BaseCacheStore callback, ContentHandler store, FileType type) {
        super(cloud, callback, store, type);
	}
	
	protected ArrayList downloadFiles(ArrayList ... params) {
        ArrayList qNameList = params[0];
        ArrayList<String[]> additions = new ArrayList<String[]>();
        int count, resultState;
        boolean downloaded;
        ArrayList<String[]> result;
        ByteArrayOutputStream bytes;

        result = callback.query(Integer.valueOf(1));
        for (String[] qName: result) {
            // The loop ends either after the first non-empty read or after five attempts; a sleep
            // also follows the fifth failed attempt, so an entry that never arrives costs about 25
            // seconds.
            for (count = 0, downloaded = false; count < 5 && !downloaded; ++count) {
                // The remote key is built from the entry's fields joined with BackupUtil.separator
                // plus the file type's extension.
                bytes = cloud.read(fileType.getRemoteFolder(),
                        BackupUtil.buildVersionedEntryKey(qName, BackupUtil.separator, fileType.getExtension()), fileType);
                if (bytes.size() > 0) {
                    // The steps run in this order: unpack, record the addition, set state 2, fetch
                    // and store, read the store's state, and remove the callback entry with that
                    // state.
                    store.unpackFiles(bytes, qName);
                    additions.add(qName);
                    callback.setState(qName, 2);
                    callback.fetchAndStore(qName);
                    resultState = store.checkState(qName);
                    callback.removeEntry(qName, resultState);
                    // Each tick carries the value 1, and onProgressChanged refreshes the view only
                    // for a first value above zero.
                    this.publishProgress(new Integer[]{1});
                    downloaded = true;
                }
                if (!downloaded) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

        // The second pass repeats the same retry loop for the entries the callback returns for
        // state 4.
        result = callback.query(Integer.valueOf(4));
        for (String[] qName: result) {
            for (count = 0, downloaded = false; count < 5 && !downloaded; ++count) {
                bytes = cloud.read(fileType.getRemoteFolder(),
                        BackupUtil.buildVersionedEntryKey(qName, BackupUtil.separator, fileType.getExtension()), fileType);
                if (bytes.size() > 0) {
                    store.unpackFiles(bytes, qName);
                    additions.add(qName);
                    callback.setState(qName, 2);
                    callback.fetchAndStore(qName);
                    resultState = store.checkState(qName);
                    callback.removeEntry(qName, resultState);
                    this.publishProgress(new Integer[]{1});
                    downloaded = true;
                }
                if (!downloaded) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        return additions;
	}
	
	protected void onDownloadsFinished(ArrayList result) {
        // Uploads only when at least one entry was downloaded in either pass.
        if (result.size() > 0)
            store.upload();
	}

    protected void onProgressChanged(Integer ... percentComplete) {
        if (percentComplete.length > 0 && percentComplete[0] > 0)
            store.refreshView();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // All params are cast to ArrayList[], and each caller argument must therefore be an
        // ArrayList.
        return this.downloadFiles((ArrayList[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onDownloadsFinished((ArrayList) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        this.onProgressChanged((Integer[]) values);
    }
}
