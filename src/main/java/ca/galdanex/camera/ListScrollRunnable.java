/*
 * Runnable that moves the activity's message list selection to its last index, count minus one,
 * when run.
 */
package ca.galdanex.camera;

class ListScrollRunnable implements Runnable {
		final ContactMessageActivity2 activity;
		ListScrollRunnable(ContactMessageActivity2 activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			this.activity.messageList.setSelection(this.activity.messageList.getCount() - 1);
		}
	}
