/*
 * Registers an email account off the UI thread and reports the outcome in a dialog. The background
 * step fetches the server list, times a probe post to each camera server, and then posts the
 * email, a derived username, password hashes, the locale and a validation flag to the fastest one.
 * It stores the raw reply in activity.cachedValue. On the UI thread, onPostExecute hides the
 * progress bar, re-enables the create button and searches cachedValue for fixed reply tokens to
 * choose the dialog, with a network-error dialog as the fallback.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

class RegisterAccountTask extends AsyncTask {
	final CreateAccount activity;
	Context appContext;
	/**
	 * These token strings are searched for as substrings of the reply; showResult tests them in a
	 * fixed order, and the first one that matches decides the dialog.
	 */
	private String successToken = "registrationsucceeded";
	private String failureToken = "registrationfailed";
	private String existsToken = "bicdroidaccoutnexist";
	private String invalidEmailToken = "emailerrorinvalid";
	/**
	 * A value of 1 sends ValidateEmail "yes" and any other value sends "no";
	 * ResendVerificationListener retries with 0.
	 */
	int validateEmail;

	RegisterAccountTask(CreateAccount a, Context c, int vE) {
		activity = a;
		appContext = c.getApplicationContext();
		validateEmail = vE;
	}

	/**
	 * Returns the raw reply, or "" when the server data has fewer than three entries. Exceptions
	 * are swallowed, so after a failure the return value is whatever jsonStr last held, and
	 * cachedValue stays "failed".
	 */
	public String registerAccount() {
		String jsonStr = "";
		// Reset before any request so that an early return or an exception leaves a value that
		// matches no token, which leads showResult to the network-error dialog.
		activity.cachedValue = "failed";
		ArrayList serverData = LoginService.fetchServerList(appContext);
		String loginURLStr;
		if (serverData.size() < 3) {
			return "";
		}
		// Index 2 of the server data holds the list of camera server base URLs.
		ArrayList cameraServerList = (ArrayList) serverData.get(2);
		try {
			// The starting value is far above any real latency, so the first server that answers
			// becomes the fastest.
			long smallestLatency = 1000000000;
			int fastestRegisterServer = -1;

			String roundTripURL="";
			for (int i = 0; i < cameraServerList.size(); i++) {
				roundTripURL = (String) cameraServerList.get(i);
				long startTime = System.currentTimeMillis();

				ArrayList nameValuePairs = new ArrayList();
				nameValuePairs.add(new BasicNameValuePair("submitted", "1"));
				jsonStr = HttpClientHelper.postForm(roundTripURL
						+ "/deviceregister_language.php", nameValuePairs,
						true, "non");
				// An unreachable server gives null and is not timed.
				if (jsonStr == null)
					continue;
				// Wall-clock milliseconds for one whole probe post; for example, a start at 1000
				// and a return at 1180 gives 180.
				long tLatency = System.currentTimeMillis() - startTime;

				if (tLatency < smallestLatency) {
					smallestLatency = tLatency;
					fastestRegisterServer = i;
				}
			}

			// Reads the same list as cameraServerList, at the index of the fastest probe.
			loginURLStr = (String) ((ArrayList) serverData.get(2))
					.get(fastestRegisterServer);

			ArrayList nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("submitted", "1"));
			nameValuePairs.add(new BasicNameValuePair("name", activity.email
					.getText().toString().split("@")[0]));
			nameValuePairs.add(new BasicNameValuePair("email", activity.email
					.getText().toString()));
			String usernameStr = activity.email.getText().toString()
					.replaceAll("[^a-zA-Z0-9]", "_");
			
			nameValuePairs.add(new BasicNameValuePair("username",
					usernameStr));
			
			// The hashes form a chain: the first is computed from the password, the second from
			// the first hash and the password, and the third from those two. Only the first and
			// third hashes are sent.
			String hashed = LoginActivity.hashPassword(activity.password
					.getText().toString());
			String hashed0000 = LoginActivity.hashCredentials(hashed,
					activity.password.getText().toString());
			String hashed12 = LoginActivity.hashCredentialsSalted(hashed,
					hashed0000);
			nameValuePairs.add(new BasicNameValuePair("h12pwd", hashed12));
			nameValuePairs.add(new BasicNameValuePair("normalhashedpwd", hashed));
			nameValuePairs.add(new BasicNameValuePair("language", (Locale
					.getDefault().toString())));
			if (validateEmail == 1)
				nameValuePairs
						.add(new BasicNameValuePair("ValidateEmail", "yes"));
			else
				nameValuePairs.add(new BasicNameValuePair("ValidateEmail", "no"));

			jsonStr = HttpClientHelper.postForm(loginURLStr
					+ "/deviceregister_language.php", nameValuePairs, true,
					"non");
			// showResult reads the reply from the activity field, not from the task's return
			// value.
			activity.cachedValue = jsonStr.toString();

		} catch (MalformedURLException | SocketTimeoutException
				| ConnectException e2) {

		} catch (IOException e) {
			

		} catch (Exception e) {
		}
		return jsonStr;
	}

	/**
	 * Any arguments are ignored; the form values are read straight from the activity.
	 */
	protected String registerInBackground(String... arg0) {
		return registerAccount();
	}

	/**
	 * Runs on the UI thread. The result parameter is not read; the branches test
	 * activity.cachedValue in the order success, failure, invalid email, exists, so a reply that
	 * holds several tokens shows the first match.
	 */
	protected void showResult(String result) {
		activity.progressBar.setVisibility(View.GONE);
		activity.createAccountButton.setEnabled(true);
		if (activity.cachedValue.contains(successToken)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setMessage(activity
					.getString(R.string.confirmletterontheway));
			alertDialogBuilder.setTitle(R.string.Congratulations);
			alertDialogBuilder.setPositiveButton(R.string.myOk,
					new RegisterSuccessListener(this));
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		} else if (activity.cachedValue.contains(failureToken)) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setMessage(activity
					.getString(R.string.accoutcreatefail));
			alertDialogBuilder.setTitle(R.string.Error);
			alertDialogBuilder.setPositiveButton(R.string.myOk,
					new RegisterFailedListener(this));
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();

		} else if (activity.cachedValue.contains(invalidEmailToken)) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			String tempR = activity.getString(R.string.emailerror);
			alertDialogBuilder
					.setMessage(activity.email.getText().toString() + " "
							+ tempR);
			alertDialogBuilder.setTitle(R.string.Error);
			alertDialogBuilder.setNegativeButton(R.string.BackReturn,
					new BackReturnListener(this));
			alertDialogBuilder.setPositiveButton(R.string.Continue,
					new ResendVerificationListener(this));
			// The user must choose either Back, which does nothing, or Continue, which runs the
			// registration again with ValidateEmail set to "no".
			alertDialogBuilder.setCancelable(false);
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();

		} else if (activity.cachedValue.contains(existsToken)) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			String tempR = activity.getString(R.string.emailexistmsg);
			alertDialogBuilder.setMessage("<"
					+ activity.email.getText().toString() + "> " + tempR);
			alertDialogBuilder.setTitle(R.string.Error);
			alertDialogBuilder.setPositiveButton(R.string.BackReturn,
					new EmailExistsListener(this));

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();

		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setMessage(activity
					.getString(R.string.NetworkError));
			alertDialogBuilder.setTitle(R.string.Error);
			alertDialogBuilder.setPositiveButton(R.string.BackReturn,
					new NetworkErrorListener(this));

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		}
	}

	/**
	 * Only the first value is shown.
	 */
	protected void updateProgress(Integer... progress) {
		activity.progressBar.setProgress(progress[0]);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		return registerInBackground();
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The varargs array is cast to Integer[] before the update is forwarded.
		updateProgress((Integer[]) values);
	}
}
