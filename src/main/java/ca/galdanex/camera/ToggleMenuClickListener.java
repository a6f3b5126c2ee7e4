/*
 * Shows or hides the image-quality menu. It always hides the scene selector first, so only one
 * menu is visible at a time.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.View;

class ToggleMenuClickListener implements View.OnClickListener {
	final CameraPreview panel;
	private final Context context;
	ToggleMenuClickListener(CameraPreview testPanel, Context testContext) {
		super();
		panel = testPanel;
		context = testContext;
	}
	@Override
	public void onClick(View arg0) {
			panel.activity.sceneSelector.setVisibility(View.GONE);
			// The first click fills the empty selector through addQualityButtons, and later clicks
			// switch it between GONE and VISIBLE.
			if (panel.activity.qualitySelector.getChildCount() == 0) {
				panel.addQualityButtons(context);
			}
			else if (panel.activity.qualitySelector.getVisibility() == View.GONE) {
				panel.activity.qualitySelector.setVisibility(View.VISIBLE);
			}
			else if (panel.activity.qualitySelector.getVisibility() == View.VISIBLE) {
				panel.activity.qualitySelector.setVisibility(View.GONE);
			}
			
		}
}
