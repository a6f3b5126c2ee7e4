/*
 * Base class for sync tasks that turns a task's string result into callbacks: onResult maps each
 * known result code to a login redirect, a job status update, or the onSuccess, onFail and
 * onNoFile hooks. One static listener, shared by every instance, receives the completion and error
 * signals. Each instance gets its VcrDatabase from SyncUtils.appContext when it is built.
 */
package ca.galdanex.sync;

import android.content.Intent;

import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.NetworkState;

import java.util.HashMap;

public abstract class BaseSyncTask extends PendingTask {
    /**
     * Static, so one listener serves every instance; it is set and cleared only through the two
     * methods below.
     */
    static TaskCallback listener = null;
    protected Long lastId = -1L;

    protected Boolean notifyOnError = false;

    /**
     * Null if SyncUtils.appContext was not yet set when the task was constructed.
     */
    VcrDatabase dataStore = createDataStore();


    public static void setListener(TaskCallback listen) {
        listener = listen;
    }

    /**
     * Clears only when the given callback is the current one, so an old caller cannot remove a
     * newer listener.
     */
    public static void clearListener(TaskCallback listen) {
        if(listener == listen) {
            listener = null;
        }
    }

    static VcrDatabase createDataStore() {
        return SyncUtils.appContext!=null ? VcrDatabase.getInstance(SyncUtils.appContext) : null;
    }

    public BaseSyncTask() {
        super();
        verifyRequired = false;
    }

    @Override
    protected void onResult(String result) {
        // result must be non-null; any value other than the five handled here is ignored.
        if(result.equals("PASSWORD_FAIL")) {
            // send the user back to the login screen
            if(SyncUtils.appContext != null) {
                Intent on_logout = new Intent(SyncUtils.appContext, LoginActivity.class);
                // Required when starting an activity from the application context rather than from
                // an activity.
                on_logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SyncUtils.appContext.startActivity(on_logout);
            }

            return;
        }

        if(result.equals("VCR_OVERDUE")) {
            // Vcr overdue: set the job's VCR status to -1 and report success.
            HashMap job;
            synchronized (dataStore){
                job = dataStore.getJob();
            }

            // The status is stored as the string "-1", not as a number.
            job.put("VCRSTATUS", String.valueOf(-1));

            synchronized (dataStore){
                dataStore.saveJob(job);
            }

            onSuccess();

            return;
        }

        if(result.equals("FAIL")) onFail();
        else if(result.equals("SUCCESS")) onSuccess();
        else if(result.equals("NOSUCHFILE")) onNoFile();
    }

    @Override
    protected void onSuccess() {
        if(listener!=null) {
            listener.onComplete();
        }
    }

    @Override
    protected void onFail() {
        if(listener!=null) {
            // With any network present the listener's onSuccess is called; onError is called only
            // when there is no network.
            if(NetworkState.getState(SyncUtils.appContext) != NetworkState.NONE) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }

        // The parent's failure handling runs when a network exists or notifyOnError is set;
        // offline with the flag false, it is skipped.
        if(NetworkState.getState(SyncUtils.appContext) != NetworkState.NONE || notifyOnError)
            super.onFail();
    }

}
