package ca.galdanex.camera;

import android.app.Activity;

/**
 * Finishes activities on behalf of the gallery and the account screens.
 */
class ActivityFinisher {

	/** Finishes the activity. */
	void finish(Activity activity) {
		activity.finish();
	}

	/** Finishes the activity and every activity below it in its task. */
	void finishAll(Activity activity) {
		activity.finishAffinity();
	}
}
