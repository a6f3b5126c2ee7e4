/*
 * Chat item action that stores a message's progress bytes in the adapter's voiceDurations and,
 * when that value is positive, starts a countdown of that many seconds with one-second ticks.
 */
package ca.galdanex.camera;

import android.view.View;

class TimerListener implements ChatItemAction {
	final ContactMessageAdapter adapter;
	TimerListener(ContactMessageAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void apply(View v, ChatViewHolder holder, Message2 item, int position) {
		adapter.voiceDurations.put(item.getMessageId(), item.getProgress().bytes);
		ViewCountdownTimer timerView;
		if(item.getProgress().bytes > 0) {
			// The stored value is used as seconds: 5 gives a 5000 ms countdown that ticks every
			// 1000 ms.
			timerView = new ViewCountdownTimer(this, item.getProgress().bytes * 1000, 1000, item, holder, position, v);
			timerView.start();
		}
	}
}
