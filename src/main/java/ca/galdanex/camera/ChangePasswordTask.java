/*
 * Sends a password change for the signed-in account to the auth endpoint on a background thread.
 * Back on the UI thread, it updates the stored and in-memory login hash and closes the activity
 * when the reply reports success. The server reply reaches the result step through the activity's
 * static pendingNote, not through the returned string, so both must be set from the same request.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ChangePasswordTask extends AsyncTask {
    final UserCredentialSetAndCheckActivity activity;

    ChangePasswordTask(UserCredentialSetAndCheckActivity activity, Context context) {
        this.activity = activity;
        context.getApplicationContext();
    }

    /**
     * Builds the form from hashes the activity already holds, so the caller must set
     * normalHashedPassword, currentPasswordHash, newLoginPasswordHash and newNormalHashedPassword
     * before the task runs. If the request throws, response and pendingNote both stay empty.
     */
    public String changePassword() {
        String response = "";
        // Cleared first so that a failed request cannot leave an earlier reply for
        // onPostExecuteResult to act on.
        UserCredentialSetAndCheckActivity.pendingNote = "";
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("submitted", "1"));
            params.add(new BasicNameValuePair("h12oldpwd", LoginActivity.hashCredentialsSalted(activity.normalHashedPassword, activity.currentPasswordHash)));
            params.add(new BasicNameValuePair("h12newpwd", LoginActivity.hashCredentialsSalted(activity.normalHashedPassword, activity.newLoginPasswordHash)));
            params.add(new BasicNameValuePair("nhnewpwd", activity.newNormalHashedPassword));
            params.add(new BasicNameValuePair("IDemail", activity.emailId));

            // The galdanex.authUrl system property can override the base URL, and the activity's
            // session cookie is sent with the request.
            response = HttpClientHelper.postForm(System.getProperty("galdanex.authUrl", "https://auth.example") + "/device_" + "change_pw.php", params, true, activity.sessionCookie);
            UserCredentialSetAndCheckActivity.pendingNote = response.toString();
        } catch (MalformedURLException | SocketTimeoutException | ConnectException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return response;
    }

    protected String doInBackgroundWork(String... strArr) {
        return changePassword();
    }

    /**
     * Success is found by substring, so any reply containing the success token counts. Otherwise
     * nothing is stored and the activity stays open.
     */
    protected void onPostExecuteResult(String str) {
        AccountStore userDatabaseHelper2 = AccountStore.getInstance(activity);
        AppState apstate = AppState.getInstance();
        String[] loggedInUsers = userDatabaseHelper2.getLoggedInUsers();
        // Index 1 of the logged-in user row is the account used as the key for the stored hash
        // update below.
        String str2 = loggedInUsers[1];

        if (UserCredentialSetAndCheckActivity.pendingNote.contains("PASSWORDCHANGEDSUCCEEDED")) {
            userDatabaseHelper2.setLoginHashedPwd(str2, activity.newLoginPasswordHash);
            apstate.setLoginHashedPassword(activity.newLoginPasswordHash);
            activity.finish();
        }
    }

    /**
     * The raw AsyncTask overrides only cast and forward to the typed methods above.
     */
    @Override
    protected Object doInBackground(Object... objArr) {
        return doInBackgroundWork((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        onPostExecuteResult((String) obj);
    }
}
