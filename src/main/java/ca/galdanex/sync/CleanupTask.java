/*
 * Background task that deletes the files named in shared type-four upload records and, if any file
 * survives, schedules a fresh run ten seconds later. doInBackground does the deletion off the main
 * thread and returns whether a rerun is needed. onPostExecute passes that flag to scheduleRerun,
 * which posts a DelayedCleanup on the current thread's looper.
 */
package ca.galdanex.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

public class CleanupTask extends AsyncTask {

    protected Boolean cleanTempFiles(Void... p) {
        // Starts true, so a null record list from the database also leads to a rerun.
        Boolean rerun = true;

        // retrieve the records whose files are to be deleted
        DatabaseHelper db = DatabaseHelper.getInstance(SyncUtils.appContext);
        ArrayList type_four_contents;
        synchronized (db) {
            type_four_contents = db.getSharedTypeFourContents();
        }
        if (type_four_contents != null) {
            rerun = false;
            // Each record's extra field holds the path to delete; an empty path is passed over.
            for (UploadRecord f_list : (ArrayList<UploadRecord>) type_four_contents) {
                String file_list_path = f_list.extra;
                // delete each record's file; rerun if one is left behind
                if (!file_list_path.isEmpty() && !new File(file_list_path).delete()) {
                    // A failed delete counts only if the file still exists; a file that is already
                    // gone is treated as done.
                    if(new File(file_list_path).exists()) {
                        rerun = true;
                    }
                }
            }
        }
        return rerun;
    }

    public void scheduleRerun(Boolean rerun){
        if (rerun) {
            new Handler(Looper.myLooper()).postDelayed(new DelayedCleanup(this), 10000);         // give it 10 seconds if it failed this time around.
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return cleanTempFiles((Void[])params);
    }

    @Override
    public void onPostExecute(Object rr) {
        scheduleRerun((Boolean)rr);
    }
}
