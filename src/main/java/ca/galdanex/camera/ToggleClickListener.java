/*
 * Flips the session flag before asking the preview to switch camera, so switchCamera already sees
 * the new flag value.
 */
package ca.galdanex.camera;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final CameraPreview panel;

    ToggleClickListener(CameraPreview pan, AppState sess) {
        panel = pan;
        session = sess;
    }
    private final AppState session;
    @Override
    public void onClick(View view) {
        session.setFlagBo(!session.isFlagBo());
        panel.switchCamera();
    }
}
