package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Lists the remote folder for one file type and hands the parsed entries to the callback. Pending
 * uploads are started afterwards.
 */
public class SyncUploadTask extends BaseShareTask {

    public SyncUploadTask(StorageBase openedService, BaseCacheStore originalCache,
            ContentHandler originalHandler, FileType fileType) {
        super(openedService, originalCache, originalHandler, fileType);

    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Object... params) {
        ArrayList<String[]> stringEntryList = null;
        ArrayList<String> entries = null;
        // A null listing ends the task with a null result.
        entries = cloud.list2(fileType.getRemoteFolder());

        if (entries != null) {
            stringEntryList = new ArrayList<String[]>();
            for (String entry : entries) {
                String[] filenameComponents = BackupUtil.parseEntry(entry,
                        BackupUtil.separator, fileType.getExtension());
                // Entries that parseEntry cannot split are dropped.
                if (filenameComponents != null) {
                    stringEntryList.add(filenameComponents);
                }
            }
        }
        else {
            return null;
        }

        // The result is also null when the callback rejects the entries.
        if (callback.addAll(stringEntryList)) {
            return stringEntryList;
        }
        else {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        store.refreshView();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        ArrayList<String[]> originalCacheEntries = (ArrayList<String[]>) result;
        // A TaskStarter is posted to run 5000 ms later, and a PendingUploadTask starts, even when
        // the listing failed.
        store.refreshView();
        (new Handler(Looper.getMainLooper())).postDelayed(new TaskStarter(this), 5000);
        (new PendingUploadTask(cloud, callback, store, fileType)).execute(new ArrayList[] { new ArrayList() });
        // onDeleted runs only when the entries were accepted.
        if (originalCacheEntries != null) {
            store.onDeleted();
        }
    }

}
