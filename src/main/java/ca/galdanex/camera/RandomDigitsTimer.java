/*
 * Counts down for VCRActivity: each tick decrements the shared static secondsLeft and shows it on
 * the enabled photo button, and finishing clears the random digits and refreshes the screen.
 */
package ca.galdanex.camera;

import android.os.CountDownTimer;

class RandomDigitsTimer extends CountDownTimer {
	final VCRActivity activity;

	RandomDigitsTimer(VCRActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override 
	public void onFinish() {
		VCRActivity.setRandomDigits(null);
		activity.refreshScreen();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		VCRActivity.secondsLeft--;
		activity.takePhotoButton.setEnabled(true);
		activity.takePhotoButton.setText(activity.getResources().getString(R.string.vcr_identify_action2_text) +
				"(" + VCRActivity.secondsLeft + ")" );
	}   	    	
}
