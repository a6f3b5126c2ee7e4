/*
 * Task posted 200 ms after a grid item's checked state changes while selection hints are on; it
 * re-adds the activity's tutorial hints.
 */
package ca.galdanex.camera;

class CheckedRefreshRunnable implements Runnable{
							
final SelectionModeListener owner;

    CheckedRefreshRunnable(SelectionModeListener owner) {
                this.owner = owner;
        }
		@Override
		public void run() {
			owner.activity
					.addTutorialHints();
		}
	
}
