package ca.galdanex.camera;

/**
 * Called when the cloud dialog closes.
 */
public interface DismissListener {
	public void onDismissed();
}
