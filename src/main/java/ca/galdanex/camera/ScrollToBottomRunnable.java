/*
 * Runnable that selects the message list's last row, count minus one, when run; it has the same
 * effect as ListScrollRunnable.
 */
package ca.galdanex.camera;

class ScrollToBottomRunnable implements Runnable{
	final ContactMessageActivity2 activity;
	ScrollToBottomRunnable(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.messageList.setSelection(activity.messageList.getCount() - 1);
	}
}
