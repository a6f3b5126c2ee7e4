/*
 * Watches every activity's lifecycle to decide when the credential-check screen should be put in
 * front of a resumed activity. Pause, stop, destroy and start update the inactive flag and the
 * last destroyed class. onActivityResumed reads these together with AccountStore and AppState
 * values to choose whether to launch UserCredentialSetAndCheckActivity. Stopping an activity
 * passes either -1 or the current time to AppState.setBl. None of this runs unless the object is
 * registered with the Application as lifecycle callbacks.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.dropbox.sync.android.DbxAuthActivity;

import ca.galdanex.sync.SyncUtils;

import java.util.Date;

/**
 * Class for determining the lock behaviour of an activity
 */
public class ActivityLockWatcher implements Application.ActivityLifecycleCallbacks {
	/**
	 * Created lazily on the first getInstance call, then reused for the life of the process.
	 */
	private static ActivityLockWatcher instance = null;

	private boolean inactive = false; //To record if the app has been inactive since last resume
	/**
	 * True between an activity's resume and the next pause of any activity.
	 */
	private boolean resumed = false;

	public static ActivityLockWatcher getInstance() {
		if (instance == null)
			instance = new ActivityLockWatcher();
		return instance;
	}

	public boolean isResumed() {
		return resumed;
	}

	/**
	 * Set on destroy and cleared on resume, so it only matches a start that comes straight after a
	 * destroy.
	 */
	private Class lastDestroyedActivity; //To record the last destroyed activity

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		//prevent screenshots
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		// FLAG_SECURE is applied to each activity created after registration, so its window
		// content cannot be captured in screenshots.
		NotificationHelper.getInstance(activity.getApplicationContext()).cancelQmNotification();
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		lastDestroyedActivity = activity.getClass();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Moving between two activities in the app pauses the old one before the new one resumes.
		// The new one therefore sees inactive as true and is not locked, and the old one's later
		// stop clears the flag.
		inactive = true;
		resumed = false;
		//If pin activity paused, clear the recorded time
		if (activity instanceof UserCredentialSetAndCheckActivity)
			AppState.getInstance().setBl(-1L);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Cleared so that only a start right after a destroy of the same class counts as a
		// recreation.
		lastDestroyedActivity = null;

		AccountStore db = AccountStore.getInstance(activity.getApplicationContext());
		String[] loggedApplcationContexts = db.getLoggedInUsers();
		Integer vcodeStatus = db.getVCodeStatus(AppState.getInstance().getEmailId());
		int frequencySetting = db.getVCRequireFrequency(loggedApplcationContexts[1]);
		// passStatus is true only when element 5 of the logged-in array is non-empty and the
		// stored code status equals VCODE_STATUS_FAILED. frequencySetting picks the
		// BACKOFF_INTERVALS_MILLIS entry that is passed to isExpired.
		boolean finishedConfigured = loggedApplcationContexts[5] != null && !loggedApplcationContexts[5].isEmpty();


		//Check code setting
		boolean passStatus = finishedConfigured && vcodeStatus == AccountStore.VCODE_STATUS_FAILED;

		//Finished locking configuration
		if(activity instanceof UserCredentialSetAndCheckActivity
				|| activity instanceof LoginActivity
				|| activity instanceof CreateAccount
				|| activity instanceof CreateAccount_phonenumber
				|| activity instanceof MainActivity
				|| activity instanceof VCRActivity
				|| activity instanceof DbxAuthActivity
				|| (SyncUtils.isLoggedIn() &&
						(inactive
							|| (!AppState.getInstance().isExpired(AccountStore.BACKOFF_INTERVALS_MILLIS[frequencySetting]))
								|| !passStatus)
					)
				){}
		else {
			// Reached only for activities outside the listed sign-in, setup and main classes. It
			// also requires either that SyncUtils.isLoggedIn() is false, or that inactive is
			// false, isExpired returns true and passStatus is true. The result comes back under
			// request code 5.
			Intent launchIntent = new Intent(activity.getApplicationContext(), UserCredentialSetAndCheckActivity.class);
			launchIntent.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_CHECK);
			activity.startActivityForResult(launchIntent, 5);
		}

		inactive = false;
		resumed = true;

		// For every activity except MainActivity, setBl receives -1 and setFlagBk receives false.
		if (! (activity instanceof MainActivity)) {
			AppState.getInstance().setBl(-1L);
			AppState.getInstance().setFlagBk(false);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity arg0, Bundle state) {
	}

	/**
	 * A recreated activity runs stop, destroy, start, resume: stop clears inactive, destroy
	 * records the class, and this match sets the flag again so that resume skips the check.
	 */
	@Override
	public void onActivityStarted(Activity activity) {
		//If the same activity is restarted, then this is a resume
		if (lastDestroyedActivity == activity.getClass())
			inactive = true;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// Clearing the flag here means a return from the background is judged only on the login,
		// expiry and code checks.
		inactive = false;
		//If exception activity stopped, do not record time
		if(activity instanceof UserCredentialSetAndCheckActivity
				|| activity instanceof LoginActivity
				|| activity instanceof CreateAccount
				|| activity instanceof VCRActivity
				|| activity instanceof DbxAuthActivity)
			AppState.getInstance().setBl(-1L);
		else	//Record the time when app dismissed
			AppState.getInstance().setBl(new Date().getTime());
	}
}
