/*
 * Countdown for FullScreenSecureActivity that shows the remaining whole seconds and closes the
 * activity when time runs out.
 */
package ca.galdanex.camera;

import android.os.CountDownTimer;
import android.widget.TextView;

class FinishCountDownTimer extends CountDownTimer {

    final FullScreenSecureActivity self;
    private final TextView timerText;

    FinishCountDownTimer(FullScreenSecureActivity self, long millisInFuture, long countDownInterval, TextView timerText) {
        super(millisInFuture, countDownInterval);
        this.self = self;
        this.timerText = timerText;
    }

    public void onFinish() {
        self.finish();
    }

    public void onTick(long millisUntilFinished) {
        // Integer division floors the value, so 4500 ms shows as 4.
        String timeLeft = self.secondsRemainingText + ": " + (millisUntilFinished / 1000);
        timerText.setText(timeLeft);
    }
}
