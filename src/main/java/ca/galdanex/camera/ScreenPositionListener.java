/*
 * A callback that receives a MainScreenView and an int diff when an item is selected.
 */
package ca.galdanex.camera;

public interface ScreenPositionListener {
	public void onItemSelected(MainScreenView screen,int diff);
}
