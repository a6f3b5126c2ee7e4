/*
 * Counts down the time left on one message: each tick stores the whole seconds remaining in the
 * adapter's shared voiceDurations map under the message ID and shows them after the level in the
 * holder's remainingTime view. On finish it removes that map entry, resets the view's text and
 * shows only the level. Both steps ask the adapter to redraw.
 */
package ca.galdanex.camera;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

class ViewCountdownTimer extends CountDownTimer {
    private  final Message2 photo;
    final TimerListener adapter;
    final private ChatViewHolder holder;
    private final int level;
    private final View view;

    ViewCountdownTimer(TimerListener adapter, long millisInFuture, long countDownInterval, Message2 photo, ChatViewHolder holder, int level, View view) {

        super(millisInFuture, countDownInterval);
        this.adapter = adapter;
        this.photo = photo;
        this.holder = holder;
        this.level = level;
        this.view = view;
    }

    @Override
    public void onFinish() {
        adapter.adapter.voiceDurations.remove(photo.getMessageId());
        ((TextView) this.view).setText("Click to Open Text");
        this.holder.remainingTime.setText("L: " + this.level);
        this.adapter.adapter.notifyDataSetChanged();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors to whole seconds, so 5999 ms left stores and shows 5.
        adapter.adapter.voiceDurations.put(photo.getMessageId(), millisUntilFinished/1000);
        this.holder.remainingTime.setText( "L: " + this.level + " - " + millisUntilFinished/1000);
        this.adapter.adapter.notifyDataSetChanged();
    }
}
