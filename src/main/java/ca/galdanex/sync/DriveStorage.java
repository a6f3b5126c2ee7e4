package ca.galdanex.sync;

import android.app.Activity;

/**
 * Google Drive storage. Sign-in returns through MainActivity's request 13, which then connects again.
 */
public class DriveStorage extends ActivityStorage {
	static DriveStorage instance = null;

	DriveStorage() {
		super("drive", 13);
	}

	public static DriveStorage getInstance() {
		if (instance == null)
			instance = new DriveStorage();

		return instance;
	}

	/**
	 * The sign-in has come back: connect again, now with the linked account.
	 */
	@Override
	public void bindActivity(String remotePath, Activity activity) {
		this.connect(activity);
	}
}
