/*
 * Autofocus callback for the camera preview; onAutoFocus ignores the result and does nothing.
 */
package ca.galdanex.camera;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
	final CameraPreview panel;
	AutoFocusListener(final CameraPreview thePanel) {
		super();
		panel = thePanel;
	}
  @Override
  public void onAutoFocus(boolean success, Camera camera) {
  }
}
