/*
 * Receives the tile view on which a touch ended, as reported on each ACTION_UP.
 */
package ca.galdanex.camera;

public interface ScreenItemViewListener {
	public void onItemTouched(ScreenItemView view);
}
