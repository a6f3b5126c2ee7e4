package ca.galdanex.camera;

import android.hardware.Camera;

class AutoFocusListener implements Camera.AutoFocusCallback {
	final SettingsPanel panel;
	AutoFocusListener(final SettingsPanel thePanel) {
		super();
		panel = thePanel;
	}
  /**
   * The focus result is not used.
   */
  @Override
  public void onAutoFocus(boolean success, Camera camera) {
  }
}
