/*
 * Runnable posted by ScrollOnClickListener; when run it selects the last row of the message list
 * in the listener's activity.
 */
package ca.galdanex.camera;

class ScrollToLastItemRunnable implements Runnable {
	final ScrollOnClickListener listener;
	
	ScrollToLastItemRunnable(ScrollOnClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run() {
		listener.activity.messageList.setSelection(listener.activity.messageList.getCount() - 1);
	}
}
