/*
 * Toggles the scene mode selector of the camera preview's activity, hiding the quality selector
 * first.
 */
package ca.galdanex.camera;

import android.view.View;

 class ToggleClickListener2 implements View.OnClickListener{
	 final CameraPreview holder;
    
	ToggleClickListener2(CameraPreview holder)
	{
		this.holder = holder;
	}
    @Override
    public void onClick(View v) {
        holder.activity.qualitySelector.setVisibility(View.GONE);

        // An empty selector is filled on the first click. Later clicks flip it between gone and
        // visible, and an invisible selector is left as it is.
        if (holder.activity.sceneSelector.getChildCount() == 0) {
        	holder.addSceneModeButtons();
        }
        else if(holder.activity.sceneSelector.getVisibility() == View.GONE)
        {
           	
        	holder.activity.sceneSelector.setVisibility(View.VISIBLE);
        }
        else if(holder.activity.sceneSelector.getVisibility() == View.VISIBLE)
        {
        	holder.activity.sceneSelector.setVisibility(View.GONE);
        }
    }
};
