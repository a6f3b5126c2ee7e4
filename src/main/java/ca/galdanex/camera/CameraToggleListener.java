/*
 * Each click toggles the camera screen's scene-mode and quality buttons between shown and gone.
 * Hiding a button also hides its selector, so no selector list stays open on its own.
 */
package ca.galdanex.camera;

import android.view.View;

class CameraToggleListener implements View.OnClickListener {

    final AndroidCameraActivity activity;

    CameraToggleListener(AndroidCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // On devices whose name contains "Nexus" the scene-mode button and its selector are never
        // changed here.
        if (!activity.getDeviceName().contains("Nexus")) {
            if(activity.sceneModeButton.getVisibility() == View.GONE) {
                activity.sceneModeButton.setVisibility(View.VISIBLE);
            } else {
                activity.sceneModeButton.setVisibility(View.GONE);
                activity.sceneSelector.setVisibility(View.GONE);
            }
        }
        if(activity.qualityButton.getVisibility() == View.GONE) {
            activity.qualityButton.setVisibility(View.VISIBLE);
        } else {
            activity.qualityButton.setVisibility(View.GONE);
            activity.qualitySelector.setVisibility(View.GONE);
        }
    }
}
