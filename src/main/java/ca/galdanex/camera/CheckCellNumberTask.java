/*
 * Checks a phone number for account creation off the main thread. It makes or reuses a four-digit
 * verification code, times a probe request to each candidate server, and sends the number and the
 * Base64-encoded code to the fastest one. It then shows one of three dialogs. The server reply
 * travels through the activity's cachedValue field, not the task result: checkCellNumber writes it
 * in the background and showResult reads it on the main thread. The code stays in the static
 * AppState.phoneVerificationCode, which ConfirmCodeListener later compares with what the user
 * types.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.util.Base64;

class CheckCellNumberTask extends AsyncTask<String, Integer, String> {
	Context context;
	String verificationCode;
	private String successMessage = "registrationsucceeded";
	private String failureMessage = "registrationfailed";
	private String accountExistMessage = "bicdroidaccoutnexist";
	private String emailErrorMessage = "emailerrorinvalid";
	final CreateAccount_phonenumber activity;

	CheckCellNumberTask(CreateAccount_phonenumber activity, Context context) {
		this.activity = activity;
		this.context = context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		
		// -1 means no code yet. nextInt(8999) returns 0..8998, so the code is 1000..9998, always
		// four digits, and later runs reuse the same code.
		if (AppState.phoneVerificationCode == -1)
			AppState.phoneVerificationCode = 1000 + new SecureRandom().nextInt(9000 - 1);

		verificationCode = String.valueOf(AppState.phoneVerificationCode);
	}
	
	protected String runInBackground(String... params) {
		return checkCellNumber();
	}

	protected void updateProgress(Integer... progress) {
		activity.progressBar.setProgress(progress[0]);
	}

	protected void showResult(String result) {
		
		// The result parameter is not read; the branch below depends on activity.cachedValue,
		// which checkCellNumber set.
		activity.progressBar.setVisibility(View.GONE);
		activity.createAccountButton.setEnabled(true);
		
		if (activity.cachedValue.contains("smssentout")) {
			// Counts shown confirm dialogs across runs. Once the count passes 10, the open dialog
			// is closed, no new one is shown and the count restarts at 0.
			AppState.verificationAttempts++;
			if (AppState.verificationAttempts > 10) {
				if (activity.dialog != null)
					activity.dialog.dismiss();
				activity.dialog = null;
				AppState.verificationAttempts = 0;
			}
			else {
				activity.dialog = new AlertDialog.Builder(activity).create();
				View smsConfirm = activity.getLayoutInflater().inflate(
						R.layout.checkcellconfirmcode, null);
				activity.dialog.setView(smsConfirm);
				activity.dialog.setCancelable(false);
				activity.dialog.setCanceledOnTouchOutside(false);
				activity.dialog.show();
				
				EditText emailVerify = (EditText) smsConfirm
						.findViewById(R.id.input_smsconfirmcode);
				Button confirm = (Button) smsConfirm
						.findViewById(R.id.btn_checkconfirmcode);
				Button cancel = (Button) smsConfirm
						.findViewById(R.id.btn_goback);
				TextView resendsms = (TextView) smsConfirm
						.findViewById(R.id.resendsms);
				TextView textsmscome = (TextView) smsConfirm
						.findViewById(R.id.textsmscome);
				
				// Confirm checks the typed code and may start registration; cancel only closes the
				// dialog.
				confirm.setOnClickListener(new ConfirmCodeListener(this, emailVerify, textsmscome, cancel, resendsms, confirm));

				cancel.setOnClickListener(new DismissDialogListener(this));
			}
		}
		else if (activity.cachedValue.contains("cellaccountexist")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);

			String displayWords = activity.getString(R.string.phonenumberexistmsg);
			
			builder.setMessage("<"+activity.phoneInput.getText().toString()+"> " + displayWords);
			builder.setTitle(R.string.Error);
			builder.setPositiveButton(R.string.BackReturn,  new ExistingAccountListener(this));
			builder.create().show();
			
		}
		else {
			// Any other reply, including the "failed" preset left when no request succeeded, is
			// reported as a network error.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setMessage(activity.getString(R.string.NetworkError));
			builder.setTitle(R.string.Error);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.BackReturn,  new NetworkErrorListener2(this));
			builder.create().show();
		}
	}
	
	@Override
	protected String doInBackground(
			String... params) {
		return runInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		updateProgress(progress);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}
    
    /**
     * Blocks on network I/O, so it runs only from doInBackground. Returns the last response text,
     * or an empty string when fewer than three server groups exist.
     */
    public String checkCellNumber() {
		
        // Preset so that any failure below leaves a value that matches neither keyword checked in
        // showResult.
        activity.cachedValue = "failed";
        String connectionURL = "";
        String webPageSource = "";
        String fullCellNumber;
        ArrayList<ArrayList<String>> serverAddresses = LoginService.fetchServerList(context);
		if (serverAddresses.size() >= 3) {
			// The third server group lists the candidate hosts for this request.
			ArrayList<String> sendToList = serverAddresses.get(2);

			// pick the server that answers fastest
			long min = 1000000000;
			// Stays -1 if no server answers; then the get(-1) below throws, the catches absorb it
			// and cachedValue stays "failed".
			int minIndex = -1;
			// Each probe is timed in wall-clock milliseconds; for example, answers in 120 ms and
			// 80 ms select index 1. min starts at 10^9 ms, so the first answer always replaces it.
			for (int i=0; i<sendToList.size(); i++) {
				String serverAddress = sendToList.get(i);
				long start = System.currentTimeMillis();
				try {
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("submitted", "1"));
					connectionURL = serverAddress + "/" + "deviceregister_language.php";
					webPageSource = HttpClientHelper.postForm(connectionURL, nameValuePairs, true, "non");
					// An unreachable server gives null and is not timed.
					if (webPageSource == null)
						continue;
				}
				catch (Exception e) {
					// An exception here ends the method early with the previous response text,
					// which skips the check request.
					return webPageSource;
				}
				long stop = System.currentTimeMillis();
				if (stop - start < min) {
					min = stop - start;
					minIndex = i;
				}
			}
			try {
				fullCellNumber = activity.phoneInput.getText().toString() + "@" +activity.countryCode;
				
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("cmd", "checkcellnumber"));
				nameValuePairs.add(new BasicNameValuePair("clientcode", "YOUR_CLIENT_CODE"));
				nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().toString()));
				
				// The decimal string of the code is encoded with the platform default charset
				// before Base64.
				String b64msg = Base64.encodeBytes(verificationCode.getBytes());
				nameValuePairs.add(new BasicNameValuePair("msg", b64msg));
				nameValuePairs.add(new BasicNameValuePair("fullcellnumber", fullCellNumber));
	
				webPageSource = HttpClientHelper.postForm(serverAddresses.get(2).get(minIndex) + "/" + "checkcellnumber.php", nameValuePairs, true, "non");
				// A null reply throws here, and the catch leaves cachedValue at "failed".
				activity.cachedValue = webPageSource.toString();
				
			}
			catch (MalformedURLException ex) {

			}
			catch (SocketTimeoutException ex) {

			}
			catch (ConnectException connectEx) {

			}
			catch (IOException ioEx) {

			}
			catch (Exception ex) {

			}
			
		}

		return webPageSource;	
	}

}
