/*
 * Describes one main-screen tile: its icon resource, label and color, plus the activity class that
 * ScreenItemView.getIntent launches.
 */
package ca.galdanex.camera;

class MainScreenItem  {
	final MainScreenView screen;
	public Class targetClass;
	public String label;
	public int iconResId;
	public int colorValue;
	public MainScreenItem(MainScreenView screen,Class target,String label,int resId,int colorValue) {
		this.screen = screen;
		this.targetClass=target;
		this.label=label;
		this.iconResId=resId;
		this.colorValue=colorValue;
	}
}
