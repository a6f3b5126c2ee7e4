/*
 * Performs a forced password change in the background. It fetches the server list, times a
 * registration request to each server, and sends the new credentials to the fastest one. The reply
 * reaches handleResult through the activity's static pendingNote. On success, handleResult parses
 * two numbers from the marked message, records the data center link, stores the new hashes and the
 * encrypted password, and closes the screen. A denied reply returns the user to login, and any
 * other reply shows a failure toast and schedules the activity's selfie check ten seconds later.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import ca.galdanex.sync.DatabaseHelper;

class ForcePasswordChangeTask extends AsyncTask {
    final UserCredentialSetAndCheckActivity activity;

    ForcePasswordChangeTask(UserCredentialSetAndCheckActivity activity, Context context) {
        this.activity = activity;
        context.getApplicationContext();
    }

    /**
     * Returns an empty string when fewer than three lists come back, and element 1 holds the
     * server URLs. If no server answers, the last probe result is returned and the change is never
     * sent.
     */
    public String forcePasswordChange() {
        UserCredentialSetAndCheckActivity.pendingNote = "";
        int i = -1;
        ArrayList fetchServerList = LoginService.fetchServerList(activity);
        if (fetchServerList.size() < 3) {
            return "";
        }
        // j holds the best time so far and starts at 1,000,000,000 ms, so the first server that
        // answers always wins. i is that server's index, and -1 means none answered.
        long j = 1000000000;
        ArrayList arrayList = (ArrayList) fetchServerList.get(1);
        String str = "";
        int index = 0;
        // Pick the server with the fastest registration response
        while (true) {
            long currentTimeMillis2;
            try {
                if (index >= arrayList.size()) {
                    if (i == -1) {
                        return str;
                    }
                    break;
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("submitted", "1"));
                str = HttpClientHelper.postForm(((String) arrayList.get(index)) + "/deviceregister.php", params, true, "non");
                // An unreachable server gives null and is not timed.
                if (str == null) {
                    index++;
                    continue;
                }
                // With times of 120, 80 and 200 ms, i goes 0, 1, 1 and j ends at 80. A slower
                // server keeps j unchanged through the else branch.
                currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
                if (currentTimeMillis2 < j) {
                    i = index;
                } else {
                    currentTimeMillis2 = j;
                }
            } catch (Exception e) {
                return str;
            }
            index++;
            j = currentTimeMillis2;
        }
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("submitted", "1"));
            // Sends the expected hash of the old password, plus the new one salted the same way
            // ChangePasswordTask does.
            params.add(new BasicNameValuePair("normalhashedpwd", activity.expectedPasswordHash));
            params.add(new BasicNameValuePair("new_hashed12pwd", LoginActivity.hashCredentialsSalted(activity.normalHashedPassword, activity.newLoginPasswordHash)));
            params.add(new BasicNameValuePair("new_normalhashedpwd", activity.newNormalHashedPassword));
            params.add(new BasicNameValuePair("curemail", activity.emailId));
            // Posted to the server chosen above. Its raw reply is also copied into pendingNote for
            // handleResult.
            String postForm = HttpClientHelper.postForm(((ArrayList) fetchServerList.get(1)).get(i) + "/Force"
                    + "LocationAndPwdChange.php", params, true, "non");
            UserCredentialSetAndCheckActivity.pendingNote = postForm.toString();
            return postForm;
        } catch (MalformedURLException e5) {
            return str;
        } catch (SocketTimeoutException e6) {
            // A timeout or a refused connection shows the connection error toast. Other failures
            // return without a message.
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
            return str;
        } catch (ConnectException e7) {
            Toast.makeText(activity.getApplicationContext(), activity.getApplicationContext().getResources().getString(R.string.connectionerror), Toast.LENGTH_LONG).show();
            return str;
        } catch (IOException e8) {
            return str;
        } catch (Exception e9) {
            return str;
        }
    }

    protected String doInBackgroundWork(String... strArr) {
        return forcePasswordChange();
    }

    /**
     * Decides from pendingNote rather than from str.
     */
    protected void handleResult(String str) {
        AccountStore instance = AccountStore.getInstance(activity);
        AppState instance2 = AppState.getInstance();

        if (UserCredentialSetAndCheckActivity.pendingNote != null && !UserCredentialSetAndCheckActivity.pendingNote.isEmpty() && UserCredentialSetAndCheckActivity.pendingNote.contains("MESSAGEForceLocationAndPwdChangeSTART") && UserCredentialSetAndCheckActivity.pendingNote.contains("MESSAGEForceLocationAndPwdChangeEND")) {
            // A reply holding START3;7END gives split ["3","7"], and both numbers go to
            // upsertDataCenterLink. The non-greedy match takes only the first marked message.
            Matcher matcher = Pattern.compile("MESSAGEForceLocationAndPwdChangeSTART" + "(.*?)" +
                    "MESSAGEForceLocationAndPwdChangeEND").matcher(UserCredentialSetAndCheckActivity.pendingNote);
            matcher.find();
            String[] split = matcher.group().replaceAll("MESSAGEForceLocationAndPwdChangeSTART",
                    "").replaceAll("MESSAGEForceLocationAndPwdChangeEND", "").split(";");
            int parseInt = Integer.valueOf(split[0]);
            int parseInt2 = Integer.valueOf(split[1]);
            DatabaseHelper instance3 = DatabaseHelper.getInstance(activity);
            // Locks the shared database helper so this write does not overlap other code
            // synchronized on it.
            synchronized (instance3) {
                instance3.upsertDataCenterLink(activity.emailId, parseInt, parseInt2, 1);
            }
            // Both the local account row and AppState receive the new hashes and the email.
            instance.updateLoginCredentials(activity.emailId, activity.newLoginPasswordHash, activity.normalHashedPassword, AccountStore.LOGIN_STATUS_ACTIVE);
            instance2.setLoginHashedPassword(activity.newLoginPasswordHash);
            instance2.setNormalHashedPassword(activity.normalHashedPassword);
            instance2.setEmailId(activity.emailId);
            instance2.setEmailId(activity.emailId);

            String[] loggedInUsers = instance.getLoggedInUsers();
            instance2.setUserName(loggedInUsers[0]);
            String newPassword = AppState.getInstance().getNewPassword();
            String str2 = loggedInUsers[7];

            // Encrypts the plain new password that SetPasswordClickListener kept in AppState,
            // using user field 7, and saves the result against that same field.
            instance.setLoginPwdHash(FileHelper.encryptText(str2, newPassword), str2);

            if (activity.passwordProgress != null) {
                activity.passwordProgress.setVisibility(View.GONE);
            }

            new ActivityTransitions().appearTopLeft(activity);
            activity.finish();
        } else if (UserCredentialSetAndCheckActivity.pendingNote != null && !UserCredentialSetAndCheckActivity.pendingNote.isEmpty() && UserCredentialSetAndCheckActivity.pendingNote.contains("ForcePwdChangePermission") && UserCredentialSetAndCheckActivity.pendingNote.contains("Denied")) {
            activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
            activity.finish();
        } else {
            // Any other reply, including an empty one from a failed request, shows a toast and
            // runs the activity's selfie check after 10,000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new RetryRunnable(this), 10000);
            Toast.makeText(activity, activity.getApplicationContext().getResources().getString(R.string.pwdchangefail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object... objArr) {
        return doInBackgroundWork((String[]) objArr);
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleResult((String) obj);
    }
}
