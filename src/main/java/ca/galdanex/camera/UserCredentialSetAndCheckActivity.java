package ca.galdanex.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.galdanex.sync.SyncUtils;

import java.util.Date;

/**
 * The PIN screen, reported to MainActivity as request 5. MODE_SET sets the verification code,
 * MODE_CHECK asks for it again, and mode 6 sets a new login password: a forced change after a
 * temporary password, or a change of the known one when the account holds a login hash. The
 * listeners read and write the fields below directly.
 */
public class UserCredentialSetAndCheckActivity extends Activity {
	public static final int MODE_SET = 0;
	public static final int MODE_CHECK = 1;
	static final int MODE_PASSWORD = 6;

	/**
	 * Raw reply of the last password change request.
	 */
	static String pendingNote = null;
	static boolean selfieDialogShown = false;

	int pinMode;
	boolean firstTime;
	boolean recoveryMode = false;
	boolean saveButtonClicked = false;
	boolean checkPending = false;

	EditText pinInput;
	EditText confirmPinInput;
	EditText currentPasswordInput;
	EditText newPasswordInput;
	EditText confirmPasswordInput;
	TextView photoInfoView;
	ProgressBar faceDetectProgress;
	ProgressBar passwordProgress;
	View photoButtonLayout;
	Button savePinButton;
	Dialog selfieDialog;

	/**
	 * Account values for the password modes. expectedPasswordHash is the value the server or the
	 * current password is checked against. The listeners put the hashes they compute in the
	 * current and new password fields.
	 */
	String emailId;
	String sessionCookie;
	String normalHashedPassword;
	String expectedPasswordHash;
	String currentPasswordHash;
	String newLoginPasswordHash;
	String newNormalHashedPassword;
	/**
	 * The key parameters the PIN is encrypted with.
	 */
	String systemToken;
	/**
	 * Path of the selfie taken here, without its extension.
	 */
	String photoPath = null;
	int faceRotation = 0;

	private Handler handler = new Handler();

	/**
	 * Decodes the photo stored at path plus ".jpg" and turns it by angle degrees. Returns null when
	 * the file cannot be decoded.
	 */
	public static Bitmap loadRotatedBitmap(String path, BitmapFactory.Options options, int angle) {
		Bitmap bitmap = BitmapFactory.decodeFile(path + "." + "jpg", options);
		if (bitmap == null || angle == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pinMode = getIntent().getIntExtra("PinMode", MODE_CHECK);
		firstTime = getIntent().getBooleanExtra("FirstTime", false);
		AndroidCameraActivity.credentialActivity = this;

		if (pinMode == MODE_PASSWORD) {
			String[] user = AccountStore.getInstance(this).getAllUsers();
			emailId = user[1];
			sessionCookie = user[2];
			normalHashedPassword = user[3];
			// A stored login hash means the user knows the current password and changes it;
			// otherwise the login used a temporary password, whose hash the server checks.
			boolean knownPassword = !user[8].isEmpty() && !user[8].equals("empty_hashed1pwd");
			expectedPasswordHash = knownPassword ? user[8] : user[3];

			setContentView(R.layout.user_credential_password);
			currentPasswordInput = (EditText) findViewById(R.id.current_password_input);
			newPasswordInput = (EditText) findViewById(R.id.new_password_input);
			confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
			passwordProgress = (ProgressBar) findViewById(R.id.password_progress);
			passwordProgress.setVisibility(View.GONE);
			((CheckBox) findViewById(R.id.show_password_checkbox)).setOnCheckedChangeListener(new PasswordVisibilityListener(this));
			Button button = (Button) findViewById(R.id.password_save_button);
			View.OnClickListener listener;
			if (knownPassword) {
				listener = new VerifyPasswordClickListener(this);
			} else {
				currentPasswordInput.setVisibility(View.GONE);
				listener = new SetPasswordClickListener(this, button);
			}
			button.setOnClickListener(listener);
			confirmPasswordInput.setOnEditorActionListener(new EditorActionListener(this, listener));
			return;
		}

		systemToken = QSystem.loadDhParams(getApplicationContext());
		setContentView(R.layout.user_credential_pin);
		pinInput = (EditText) findViewById(R.id.pin_input);
		confirmPinInput = (EditText) findViewById(R.id.confirm_pin_input);
		photoInfoView = (TextView) findViewById(R.id.face_detect_text);
		faceDetectProgress = (ProgressBar) findViewById(R.id.progressbar_face_detect);
		photoButtonLayout = findViewById(R.id.photo_button_layout);
		savePinButton = (Button) findViewById(R.id.save_pin_button);
		faceDetectProgress.setVisibility(View.GONE);
		photoInfoView.setVisibility(View.GONE);
		((CheckBox) findViewById(R.id.show_pin_checkbox)).setOnCheckedChangeListener(new ConfirmPasswordVisibilityListener(this));
		photoButtonLayout.setOnClickListener(new SkipClickListener(this));
		Button recoverButton = (Button) findViewById(R.id.recover_button);

		View.OnClickListener listener;
		if (pinMode == MODE_SET) {
			savePinButton.setText(R.string.Done);
			listener = new SavePasswordClickListener(this);
			recoverButton.setVisibility(View.GONE);
			confirmPinInput.setOnEditorActionListener(new EditorActionListener(this, listener));
		} else {
			savePinButton.setText(R.string.Continue);
			listener = new ContinueClickListener(this, savePinButton);
			confirmPinInput.setVisibility(View.GONE);
			recoverButton.setOnClickListener(new RecoverVcrClickListener(this, AccountStore.getInstance(this)));
			pinInput.setOnEditorActionListener(new EditorActionListener(this, listener));
		}
		savePinButton.setOnClickListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SyncUtils.currentActivity = this;
		if (pinMode == MODE_CHECK)
			handler.post(new RefreshRunnable(this));
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (SyncUtils.currentActivity == this)
			SyncUtils.currentActivity = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (AndroidCameraActivity.credentialActivity == this)
			AndroidCameraActivity.credentialActivity = null;
	}

	/**
	 * Request 0 is the selfie camera, which returns the photo path without its extension. A selfie
	 * taken before the PIN is saved is stored with the PIN. After the save it is stored at once,
	 * and the screen closes if the code has already reached the server.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != 0)
			return;
		selfieDialogShown = false;
		if (resultCode == RESULT_OK && data != null && data.getStringExtra("VCRPHOTOPATH") != null) {
			photoPath = data.getStringExtra("VCRPHOTOPATH");
			((ImageView) findViewById(R.id.profile_photo)).setImageBitmap(loadRotatedBitmap(photoPath, null, faceRotation));
		}
		if (pinMode == MODE_SET && saveButtonClicked) {
			AccountStore store = AccountStore.getInstance(this);
			String email = store.getLoggedInUsers()[1];
			if (photoPath != null)
				store.setProfilePhoto(email, photoPath, 1);
			if (store.getVCodeStatus(email) == AccountStore.VCODE_STATUS_FAILED.intValue())
				returnResult();
		}
	}

	/**
	 * Called by FaceDetectTask with the turn that made the selfie's face upright.
	 */
	void onFaceRotation(int rotation) {
		faceRotation = rotation;
	}

	/**
	 * Offers to take a selfie now or later. Back sends the task to the background rather than
	 * closing the dialog.
	 */
	void showSelfieDialog() {
		selfieDialog = new BackToTaskDialog(this, this, android.R.style.Theme_DeviceDefault_Dialog);
		selfieDialog.setContentView(R.layout.selfie_dialog);
		selfieDialog.setTitle(R.string.Selfie_Options);
		selfieDialog.setCancelable(false);
		selfieDialog.findViewById(R.id.start_camera_button).setOnClickListener(new StartCameraClickListener(this, this));
		selfieDialog.findViewById(R.id.selfie_later_button).setOnClickListener(new RecoveryTimerClickListener(this));
		selfieDialogShown = true;
		selfieDialog.show();
	}

	/**
	 * remainingMillis is what is left of the thirty days since the selfie was put off; at zero or
	 * below a selfie is required.
	 */
	String getSelfieReminderText(long remainingMillis) {
		if (remainingMillis <= 0)
			return getResources().getString(R.string.selfie_required);
		return getResources().getString(R.string.selfie_reminder, (int) (remainingMillis / 86400000L) + 1);
	}

	void blinkView(View view) {
		Animation blink = new AlphaAnimation(0.0f, 1.0f);
		blink.setDuration(300);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(3);
		view.startAnimation(blink);
	}

	/**
	 * Shows the selfie reminder in check mode while the account has no profile photo and the
	 * selfie was put off.
	 */
	void scheduleSelfieCheck() {
		AccountStore store = AccountStore.getInstance(this);
		String[] user = store.getLoggedInUsers();
		long selfieTime = store.getSelfieTimeStamp(user[1]);
		if (!saveButtonClicked && (user[9] == null || user[9].isEmpty()) && selfieTime >= 0) {
			photoInfoView.setText(getSelfieReminderText(AccountStore.THIRTY_DAYS_MILLIS - (new Date().getTime() - selfieTime)));
			photoInfoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows a network notice from the background tasks; after a failure the code can be entered again.
	 */
	public void showInfoMessage(int resId) {
		if (photoInfoView == null)
			return;
		photoInfoView.setText(resId);
		photoInfoView.setVisibility(View.VISIBLE);
		if (resId == R.string.networkreconnect)
			return;
		pinInput.setEnabled(true);
		savePinButton.setEnabled(true);
	}

	/**
	 * The code is on the server; the screen closes unless the selfie dialog is still open.
	 */
	public void finishIfSelfieNotShown() {
		if (!selfieDialogShown)
			returnResult();
	}

	/**
	 * Reports the verified or newly set PIN to MainActivity and closes.
	 */
	public void returnResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("param", "value");
		if (getParent() != null)
			getParent().setResult(RESULT_OK, resultIntent);
		else
			setResult(RESULT_OK, resultIntent);
		finish();
		new ActivityTransitions().slideLeft(this);
	}
}
