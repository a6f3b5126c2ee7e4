package ca.galdanex.camera;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the device owner's profile and copies its display name again when it changes.
 */
class ContactObserver extends ContentObserver {
	final MainActivity activity;

	ContactObserver(MainActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		activity.loadProfileName();
	}
}
