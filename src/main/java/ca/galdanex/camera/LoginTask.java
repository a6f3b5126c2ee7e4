/*
 * Runs the two-step login off the UI thread and applies the result on it. The background step
 * calls preDeviceLogin and, only when that returns a login record, deviceLogin, turning every
 * outcome into a map with a status key. onPostExecute branches on that status. Success stores the
 * account in AccountStore and the user's values in AppState, shows a toast and closes the login
 * screen, and ForcePwdChange opens the password screen. Rejections and a missing account show
 * alerts, and anything else shows a network error alert.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;

class LoginTask extends AsyncTask {
	Context appContext;
	/**
	 * Replaced on the background thread by field 0 of the pre-login record, then passed to
	 * deviceLogin and stored as firstemail.
	 */
	String firstEmail;
	String email;
	String password;

	final LoginActivity activity;

	LoginTask(LoginActivity activity, Context context, String firstEmail, String email, String password) {
		this.activity = activity;
		appContext = context.getApplicationContext();

		this.firstEmail = firstEmail;
		this.email = email;
		this.password = password;
	}

	protected HashMap loginInBackground(String... address) {
		String hashedPassword = LoginActivity.hashPassword(password);

		String preDeviceLoginReturnInfo = LoginService.preDeviceLogin(email, hashedPassword, appContext);

		HashMap loginMessage;

		// Codes are matched with contains in this order, so Rejected_ACCOUNTNOTEXIST is caught
		// before the bare ACCOUNTNOTEXIST inside it; an empty string is preDeviceLogin's failure
		// result.
		if (preDeviceLoginReturnInfo.isEmpty()) {
			loginMessage = new HashMap();
			loginMessage.put("status", "loginerror");
		} else if (preDeviceLoginReturnInfo.contains("ForcePwdChange")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "ForcePwdChange");
		} else if (preDeviceLoginReturnInfo.contains("Rejected_pwderror")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "login_rejected");
		} else if (preDeviceLoginReturnInfo.contains("Rejected_SHOULDUSETEMPPWD")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "login_rejected_shouldusetemppwd");
		} else if (preDeviceLoginReturnInfo.contains("Rejected_THISISTHEOLDTEMPPWD")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "login_rejected_thisisoldtemppwd");
		} else if (preDeviceLoginReturnInfo.contains("Rejected_ACCOUNTNOTEXIST")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "login_rejected_noaccount");
		} else if (preDeviceLoginReturnInfo.contains("Rejected_NOTCONFIRMYET")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "login_rejected_notconfirm");
		} else if (preDeviceLoginReturnInfo.contains("ACCOUNTNOTEXIST")) {
			loginMessage = new HashMap();
			loginMessage.put("status", "ACCOUNTNOTEXIST");
		} else {
			// Any other reply is the pre-login record: field 0 replaces firstEmail, field 1
			// becomes nrmhashedpwd0, and fields 4 and 5 are the device timestamp and registration
			// count.
			String receivedMessage[] = preDeviceLoginReturnInfo.split(";");
			firstEmail = receivedMessage[0];
			String nrmhashedpwd0 = receivedMessage[1];
			String devicetimestamp = receivedMessage[4];
			String registrationcount = receivedMessage[5];

			// The second step's hash is derived from the server's nrmhashedpwd0 and the plain
			// password, unlike the locally hashed password sent in the first step.
			String newHashedPassword = LoginActivity.hashCredentials(nrmhashedpwd0, password);

			// deviceLogin's map gains four keys that onLoginResult stores on success; its status
			// is left as deviceLogin set it.
			loginMessage = LoginService.deviceLogin(0, firstEmail, newHashedPassword, nrmhashedpwd0, appContext);
			loginMessage.put("firstemail", firstEmail);
			loginMessage.put("nrmhashedpwd0", nrmhashedpwd0);
			loginMessage.put("devicetimestamp", devicetimestamp);
			loginMessage.put("registrationcount", registrationcount);
		}

		return loginMessage;
	}

	/**
	 * Runs on the UI thread with doInBackground's map. The progress bar is hidden and the buttons
	 * re-enabled before any branch runs.
	 */
	protected void onLoginResult(HashMap loginMessage) {
		activity.loginProgress.setVisibility(View.GONE);
		activity.loginButton.setEnabled(true);
		activity.createAccountButton.setEnabled(true);
		activity.changeLoginMethodButton.setEnabled(true);
		String status = (String) loginMessage.get("status");

		if (status.equalsIgnoreCase("loginsucceeded")) {
			// A null or empty vc[1] leads to inserting an active user built from the result map;
			// otherwise the stored login info is updated.
			String[] vc = LoginActivity.accountManager.getAllUsers();

			if (vc[1] == null || vc[1].isEmpty())
				LoginActivity.accountManager.insertUser("Users", (String) loginMessage.get("username"), (String) loginMessage.get("hashed1pwd"), (String) loginMessage.get("loginemail"), (String) loginMessage.get("session"), (String) loginMessage.get("VeriCodeExistOnServer"), AccountStore.LOGIN_STATUS_ACTIVE, 1, (String) loginMessage.get("firstemail"), (String) loginMessage.get("nrmhashedpwd0"), (String) loginMessage.get("alphalambda"), (String) loginMessage.get("devicetimestamp"), (String) loginMessage.get("registrationcount"));
			else LoginActivity.accountManager.updateLoginInfo((String) loginMessage.get("firstemail"), (String) loginMessage.get("loginemail"), (String) loginMessage.get("hashed1pwd"), (String) loginMessage.get("session"), (String) loginMessage.get("alphalambda"), (String) loginMessage.get("devicetimestamp"), (String) loginMessage.get("registrationcount"));

			String loginPassword = AppState.getInstance().getLoginPassword();
			String emailAdd = (String) loginMessage.get("loginemail");
			// The login email is encrypted with AppState's login password and stored with the
			// plain email through setLoginPwdHash.
			String encryptedEmail = FileHelper.encryptText(emailAdd, loginPassword);
			LoginActivity.accountManager.setLoginPwdHash(encryptedEmail, emailAdd);

			AppState session = AppState.getInstance();
			session.setEmailId((String) loginMessage.get("firstemail"));
			session.setLoginEmail((String) loginMessage.get("loginemail"));
			session.setLoginHashedPassword((String) loginMessage.get("hashed1pwd"));
			session.setNormalHashedPassword((String) loginMessage.get("nrmhashedpwd0"));
			session.setUserName((String) loginMessage.get("username"));
			session.setAb((String) loginMessage.get("alphalambda"));
			session.setAl((String) loginMessage.get("devicetimestamp"));

			String loginSuccessMessage = activity.getString(R.string.loginok);
			Toast.makeText(activity.getApplicationContext(), loginSuccessMessage, Toast.LENGTH_LONG).show();
			new ActivityTransitions().slideRight(activity);

			activity.finish();
		} else if (status.equalsIgnoreCase("ForcePwdChange")) {
			// A forced password change opens UserCredentialSetAndCheckActivity in password mode
			// and closes the login screen.
			Intent newIntent = new Intent(activity.getApplicationContext(), UserCredentialSetAndCheckActivity.class);
			newIntent.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_PASSWORD);
			activity.startActivity(newIntent);
			activity.finish();
		} else if (status.equalsIgnoreCase("login_rejected") || status.equalsIgnoreCase("login_rejected_thisisoldtemppwd") || status.equalsIgnoreCase("login_rejected_shouldusetemppwd") || status.equalsIgnoreCase("login_rejected_noaccount") || status.equalsIgnoreCase("login_rejected_notconfirm")) {
			// Five rejection statuses share one non-cancelable alert; four of them replace the
			// generic password error text.
			String rejectMsg = activity.getString(R.string.passworderror);

			if (status.equalsIgnoreCase("login_rejected_thisisoldtemppwd"))
				rejectMsg = activity.getString(R.string.dontusetemppwd);

			if (status.equalsIgnoreCase("login_rejected_shouldusetemppwd"))
				rejectMsg = activity.getString(R.string.shouldusetemppwd);

			if (status.equalsIgnoreCase("login_rejected_notconfirm"))
				rejectMsg = activity.getString(R.string.notclickemail);

			if (status.equalsIgnoreCase("login_rejected_noaccount"))
				rejectMsg = activity.getString(R.string.AccountnotexistGoCreate);

			AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);

			builder2.setMessage(rejectMsg);
			builder2.setTitle(R.string.Login_rejected);
			builder2.setPositiveButton(R.string.myOk, new RejectedDialogListener(this));
			builder2.setCancelable(false);

			AlertDialog dialog2 = builder2.create();
			dialog2.show();
		} else if (status.equalsIgnoreCase("ACCOUNTNOTEXIST")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setMessage(activity.getString(R.string.AccountnotexistGoCreate));
			builder.setTitle(R.string.Login_rejected);
			builder.setPositiveButton(R.string.myOk, new AccountNotExistDialogListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// Any other status, including loginerror from either login step, shows the network
			// error alert.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			builder.setMessage(activity.getString(R.string.networkerror));
			builder.setTitle(R.string.Error);
			builder.setPositiveButton(R.string.myOk, new NetworkErrorDialogListener(this));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Reached through onProgressUpdate; only the first value sets the progress bar.
	 */
	protected void updateProgress(Integer... progress) {
		activity.loginProgress.setProgress(progress[0]);
	}

	@Override
	protected HashMap doInBackground(Object... params) {
		return loginInBackground();
	}

	@Override
	protected void onPostExecute(Object loginMessage) {
		onLoginResult((HashMap) loginMessage);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		updateProgress((Integer[]) values);
	}
}
