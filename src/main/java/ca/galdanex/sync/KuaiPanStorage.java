package ca.galdanex.sync;

import android.app.Activity;

/**
 * KuaiPan storage. Sign-in returns its redirect through request 15 to bindActivity.
 */
public class KuaiPanStorage extends ActivityStorage {
	static KuaiPanStorage instance = null;

	KuaiPanStorage() {
		super("kuaipan", 15);
	}

	public static KuaiPanStorage getInstance() {
		if (instance == null)
			instance = new KuaiPanStorage();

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
