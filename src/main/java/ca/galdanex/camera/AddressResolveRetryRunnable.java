package ca.galdanex.camera;

import java.util.ArrayList;

/**
 * {@link Runnable} that attempts to resolve geocoordinates to a user-consumable
 * string if the prior attempt left some unresolved.
 */
class AddressResolveRetryRunnable implements Runnable {

	final AddressResolveTask task;
	
	AddressResolveRetryRunnable(AddressResolveTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		// Builds a new task each time because an AsyncTask runs only once; only the context
		// carries over.
		new AddressResolveTask(task.context, new ArrayList()).execute(new String[0]);
	}
}
