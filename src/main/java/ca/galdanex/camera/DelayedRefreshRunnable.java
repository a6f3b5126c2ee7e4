/*
 * Task posted 500 ms after the selection action mode ends while hints are on; it re-adds the
 * activity's tutorial hints.
 */
package ca.galdanex.camera;

class DelayedRefreshRunnable implements Runnable {
	
	final SelectionModeListener owner;

    DelayedRefreshRunnable(SelectionModeListener owner) {
                this.owner = owner;
        }
	@Override
	public void run() {
		owner.activity
				.addTutorialHints();
	}
}
