/*
 * MessagePagerAdapter calls this hook to tell a page it gained or lost selection.
 */
package ca.galdanex.camera;

public interface FragmentSelectable {
	public void setActive(boolean b);
}
