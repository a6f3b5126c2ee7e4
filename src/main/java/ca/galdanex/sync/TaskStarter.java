/*
 * Starts a MediaDownloadTask sharing the upload task's cloud, callback, store and file type, with
 * one empty list as its argument.
 */
package ca.galdanex.sync;

import java.util.ArrayList;

class TaskStarter implements Runnable {
    final SyncUploadTask task;

    TaskStarter(SyncUploadTask task) {
        this.task = task;
    }

    public void run() {
        new MediaDownloadTask(task.cloud, task.callback, task.store, task.fileType)
                .execute(new ArrayList[]{new ArrayList()});
    }
}
