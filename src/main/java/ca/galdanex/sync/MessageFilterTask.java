/*
 * Deletes, both remotely and locally, the records that the callback store returns for query 3, and
 * if any are removed, queues an upload pass and a delayed share send. doInBackground passes its
 * arguments to filterRecords, and onPostExecute passes the resulting list to onRecordsFiltered.
 * The share step therefore sees only the records whose remote delete succeeded.
 */
package ca.galdanex.sync;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MessageFilterTask extends BaseShareTask{

    public MessageFilterTask(StorageBase storage, BaseCacheStore callback, ContentHandler cloud, FileType fileType) {
        super(storage, callback, cloud, fileType);
    }

    protected ArrayList filterRecords(ArrayList... params) {
        ArrayList<String[]> uploadRecords = params[0];
        ArrayList<String[]> filteredList = new ArrayList<>();
        ArrayList<String[]> records = (ArrayList<String[]>) callback.query(3);
        for(String[] record : records){
            String key = BackupUtil.buildVersionedEntryKey(record, BackupUtil.separator, fileType.getExtension());
            // A record is kept only when delete2 returns true for its versioned key in the remote
            // folder; records whose remote delete fails stay untouched in the store.
            if (cloud.delete2(fileType.getRemoteFolder(), key, fileType)) {
                filteredList.add(record);
            }
        }
        for(String[] record : filteredList){
            callback.setState(record, 6);
            // The entry is removed from the callback only when its local files are deleted;
            // otherwise it stays in state 6.
            if(store.deleteFiles(record)) {
                callback.deleteEntry(record);
            }
        }
        return filteredList;
    }

    protected void onRecordsFiltered(ArrayList results) {
        // An empty result skips the store notification, the upload pass and the share send.
        if(results.size() > 0){
            store.onDeleted();
            PendingUploadTask task = new PendingUploadTask(cloud, callback, store, fileType);
            task.execute(new ArrayList[]{new ArrayList()});
            Handler handler = new Handler(Looper.getMainLooper());
            // ShareSender is posted to the main looper 1000 ms later, with this task and the
            // removed records.
            handler.postDelayed(new ShareSender(this, results), 1000L);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return filterRecords((ArrayList[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onRecordsFiltered((ArrayList) result);
    }

}
