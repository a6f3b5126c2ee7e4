/*
 * Runnable posted by LoadMessagesTask that selects row position minus one in the activity's
 * message list; e.g. 20 loaded records select row 19.
 */
package ca.galdanex.camera;

class ScrollToPositionRunnable implements Runnable {
	private final int position;
	final LoadMessagesTask task;
	
	ScrollToPositionRunnable(LoadMessagesTask task, int pagePreviousView){
		super();
		this.task = task;
		this.position = pagePreviousView;
	}
	
	@Override
	public void run() {
		task.activity.messageList.setSelection(position - 1);
	}
}
