/*
 * Applies one of four fixed enter/exit animation pairs to an activity through
 * overridePendingTransition, which takes effect when called right after that activity starts
 * another activity or finishes.
 */
package ca.galdanex.camera;

import android.app.Activity;

public class ActivityTransitions {

	public void slideLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.left_horizontal_in,
				R.anim.right_horizontal_out);

	}

	public void slideRight(Activity activity) {
		activity.overridePendingTransition(R.anim.right_horizontal_in,
				R.anim.left_horizontal_out);

	}

	public void appearTopLeft(Activity activity) {
		activity.overridePendingTransition(R.anim.appear_top_left_in,
				R.anim.appear_top_left_out);

	}

	public void unzoom(Activity activity) {
		activity.overridePendingTransition(R.anim.unzoom_in, R.anim.unzoom_out);

	}
}
