package ca.galdanex.sync;

import android.app.Activity;

/**
 * Kanbox (KuPan) storage. Sign-in returns its redirect through request 17 to bindActivity.
 */
public class KanboxStorage extends ActivityStorage {
	static KanboxStorage instance = null;

	KanboxStorage() {
		super("kanbox", 17);
	}

	public static KanboxStorage getInstance() {
		if (instance == null)
			instance = new KanboxStorage();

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
