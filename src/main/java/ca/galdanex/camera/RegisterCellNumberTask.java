/*
 * Registers a phone number as an account off the UI thread. The background step times a probe post
 * to each camera server and then posts the details to the fastest one. It builds the account email
 * from the phone input, "@" and the selected countryCode, and sends it together with a derived
 * username, password hashes and the locale. The reply goes into activity.cachedValue, which starts
 * as "failed". On the UI thread, the result dismisses the activity's static dialog and then shows
 * either a success dialog, which also covers an already existing account, or a network-error
 * dialog.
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

class RegisterCellNumberTask extends AsyncTask{
	final CreateAccount_phonenumber activity;
	Context appContext;
	private String successToken = "registrationsucceeded";
	private String failureToken = "registrationfailed";
	private String existsToken = "bicdroidaccoutnexist";
	private String invalidEmailToken = "emailerrorinvalid";

	RegisterCellNumberTask(CreateAccount_phonenumber a, Context c) {
		activity = a;
		appContext = c.getApplicationContext();
	}

	/**
	 * Returns the raw reply, or "" when the server data has fewer than three entries; exceptions
	 * are swallowed and leave cachedValue as "failed".
	 */
	public String registerCellNumber() {
		String jsonStr = "";
		activity.cachedValue = "failed";
		ArrayList serverData = LoginService.fetchServerList(appContext);
		String loginURLStr;
		if (serverData.size() < 3) {
			return "";
		}
		ArrayList cameraServerList = (ArrayList) serverData.get(2);
		try {
			// The starting value is far above any real latency, so the first server that answers
			// becomes the fastest; servers that give null are skipped.
			long smallestLatency = 1000000000;
			int fastestRegisterServer = -1;

			String roundTripURL="";
			for (int i = 0; i < cameraServerList.size(); i++) {
				roundTripURL = (String) cameraServerList.get(i);
				long startTime = System.currentTimeMillis();

				ArrayList nameValuePairs = new ArrayList();
				nameValuePairs.add(new BasicNameValuePair("submitted", "1"));
				jsonStr = HttpClientHelper.postForm(roundTripURL
						+ "/register_cellnumber.php", nameValuePairs,
						true, "non");
				// An unreachable server gives null and is not timed.
				if (jsonStr == null)
					continue;
				long tLatency = System.currentTimeMillis() - startTime;

				if (tLatency < smallestLatency) {
					smallestLatency = tLatency;
					fastestRegisterServer = i;
				}
			}
			// For example, phone input "5551234" with countryCode 1 gives "5551234@1", so the name
			// is "5551234" and the username is "5551234_1".
			String emailStr= activity.phoneInput.getText().toString() + "@"+activity.countryCode;
			loginURLStr = (String) ((ArrayList) serverData.get(2))
					.get(fastestRegisterServer);

			ArrayList nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("submitted", "1"));
			nameValuePairs.add(new BasicNameValuePair("name", emailStr.split("@")[0]));
			nameValuePairs.add(new BasicNameValuePair("email", emailStr));
			// Every character that is not an ASCII letter or digit becomes an underscore.
			String usernameStr = emailStr.replaceAll("[^a-zA-Z0-9]", "_");
			
			nameValuePairs.add(new BasicNameValuePair("username",
					usernameStr));
			
			// The same three-hash chain as the email registration; only the first and third hashes
			// are sent.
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
			

			jsonStr = HttpClientHelper.postForm(loginURLStr
					+ "/register_cellnumber.php", nameValuePairs, true,
					"non");
			// showResult reads this field, not the returned string.
			activity.cachedValue = jsonStr.toString();

		} catch (MalformedURLException | SocketTimeoutException
				| ConnectException e2) {

		} catch (IOException e) {
			

		} catch (Exception e) {
		}
		return jsonStr;
	}

	protected String registerInBackground(String... arg0) {
		return registerCellNumber();
	}

	/**
	 * The result parameter is not read; only activity.cachedValue decides the branch. A reply with
	 * the exists token is treated as a success, so a number that is already registered still logs
	 * in with the entered password.
	 */
	protected void showResult(String result) {
		activity.progressBar.setVisibility(View.GONE);
		if (activity.cachedValue.contains(successToken)||activity.cachedValue.contains(existsToken)) {
			
			// The static dialog is cleared after it is dismissed so that a later result does not
			// dismiss it a second time.
			if(CreateAccount_phonenumber.dialog!=null){	
				CreateAccount_phonenumber.dialog.dismiss();
				CreateAccount_phonenumber.dialog=null;
			}
	
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setMessage(activity
					.getString(R.string.CellCreateSucceed));
			alertDialogBuilder.setTitle(R.string.Congratulations);
			alertDialogBuilder.setPositiveButton(R.string.myOk,
					new CellRegisterSuccessListener(this));
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		} else if (activity.cachedValue.contains(existsToken)) {
			
		} else {
			
			if(CreateAccount_phonenumber.dialog!=null){	
				CreateAccount_phonenumber.dialog.dismiss();
				CreateAccount_phonenumber.dialog=null;
			}
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setMessage(activity
					.getString(R.string.NetworkError));
			alertDialogBuilder.setTitle(R.string.Error);
			// The dialog can only be closed through its Back button.
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(R.string.BackReturn,
					new CellRegisterFailedListener(this));

			AlertDialog dialog = alertDialogBuilder.create();
			dialog.show();
		}
	}

	protected void updateProgress(Integer... progress) {
		activity.progressBar.setProgress(progress[0]);
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// The varargs array is cast to String[] before it is passed on.
		return registerInBackground((String[]) arg0);
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[]) values);
	}
}
