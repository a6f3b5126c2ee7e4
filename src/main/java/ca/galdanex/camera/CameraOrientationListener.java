/*
 * Turns orientation-sensor angles into one of four rotation codes kept on the activity, and calls
 * applyRotation only when the code changes.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.OrientationEventListener;

class CameraOrientationListener extends OrientationEventListener {
	final AndroidCameraActivity activity;

	CameraOrientationListener(AndroidCameraActivity activity, Context context, int orientation) {
		super(context, orientation);
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// -1 is ORIENTATION_UNKNOWN, reported when the device lies about flat; the current code is
		// kept.
		if (orientation == -1) return;

		int oldOrientation = activity.orientation;

		// Map the device angle onto one of four rotation codes
		if (orientation >= 60 && orientation <= 140) {
			// Shared bounds go to the earlier branch: 140 gives 1 and 220 gives 4, while angles
			// under 60 or over 300 give 3.
			if (activity.orientation != 1) activity.orientation = 1;
		} else if (orientation >= 140 && orientation <= 220) {
			if (activity.orientation != 4) activity.orientation = 4;
		} else if (orientation >= 220 && orientation <= 300) {
			if (activity.orientation != 2) activity.orientation = 2;
		} else {
			if (activity.orientation != 3) activity.orientation = 3;
		}

		if (oldOrientation != activity.orientation) {
			activity.applyRotation(activity.orientation);
		}
	}
}
