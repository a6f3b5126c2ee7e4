/*
 * Runnable that shows the activity's reply popup when run, so the call can be posted or delayed on
 * a view or handler.
 */
package ca.galdanex.camera;

class ContactRefreshRunnable implements Runnable{
	final ContactMessageActivity2 activity;
	ContactRefreshRunnable(ContactMessageActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.showReplyPopup();
	}
}
