package ca.galdanex.sync;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.camera.AccountStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the background sync tasks. runTask runs off the main thread and returns a status
 * ("SUCCESS", "NONEEDRUN", "FAIL", "NOSUCHFILE" or the detail of a SyncException); onResult then
 * hands it to onSuccess, onNoFile or onFail on the main thread.
 */
public abstract class PendingTask extends AsyncTask<Void, Void, String> {

    /**
     * When true the task runs only once the user's keys are loaded (SyncUtils.isLoggedIn).
     */
    protected boolean verifyRequired = true;

    /**
     * Optional notices, run on the main thread: retryTask when the task failed, reconnectToast
     * when a failed request is tried once more, reconnectFailToast when that second try fails.
     */
    protected Runnable retryTask = null;
    protected Runnable reconnectToast = null;
    protected Runnable reconnectFailToast = null;

    /**
     * The logged in account's stored device time stamp, read before runTask.
     */
    protected String lastUserId = null;

    protected abstract String runTask() throws ParseTreeErrorException, SyncException;

    @Override
    protected String doInBackground(Void... params) {
        if (verifyRequired && !SyncUtils.isLoggedIn()) {
            return "NONEEDRUN";
        }
        if (SyncUtils.appContext != null) {
            lastUserId = AccountStore.getInstance(SyncUtils.appContext).getLoggedInUsers()[13];
        }
        try {
            try {
                return runTask();
            } catch (SyncRetryException e) {
                if (reconnectToast == null) {
                    throw e;
                }
                // One more try after the first back-off delay, with a notice for each step.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(reconnectToast);
                try {
                    Thread.sleep(WebSocketManager.retryDelays[0]);
                    return runTask();
                } catch (SyncRetryException | InterruptedException e2) {
                    if (reconnectFailToast != null) {
                        handler.post(reconnectFailToast);
                    }
                    throw e;
                }
            }
        } catch (SyncException e) {
            return e.getDetail();
        } catch (ParseTreeErrorException e) {
            return "FAIL";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    /**
     * "NONEEDRUN" (nothing to do) calls no handler; any other status than "SUCCESS" and
     * "NOSUCHFILE" is a failure.
     */
    protected void onResult(String result) {
        if (result.equals("SUCCESS")) {
            onSuccess();
        } else if (result.equals("NOSUCHFILE")) {
            onNoFile();
        } else if (!result.equals("NONEEDRUN")) {
            onFail();
        }
    }

    protected void onSuccess() {
    }

    protected void onFail() {
        if (retryTask != null) {
            retryTask.run();
        }
    }

    protected void onNoFile() {
    }

    /**
     * True for a "yyyy-MM-dd HH:mm:ss" time stamp after the "1970-01-01 00:00:00" default.
     */
    protected boolean isValidDate(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        try {
            return format.parse(date).getTime() > 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
