package ca.galdanex.camera;

import android.view.View;

/**
 * Steps the flash mode from off (0) to on (1) to auto (2) and back to off, and shows the new mode
 * on the flash button. The camera takes the mode at capture time (CameraPreview.capturePhoto).
 */
class FlashToggleListener implements View.OnClickListener {
    final CameraPreview panel;
    private final AppState session;

    FlashToggleListener(CameraPreview pan, AppState sess) {
        panel = pan;
        session = sess;
    }

    @Override
    public void onClick(View view) {
        int mode = (session.getFlashSetting() + 1) % 3;
        session.setFlashSetting(mode);

        if (mode == 1) {
            panel.activity.flashModeButton.setBackgroundResource(R.drawable.flash_on);
        } else if (mode == 2) {
            panel.activity.flashModeButton.setBackgroundResource(R.drawable.flash_auto);
        } else {
            panel.activity.flashModeButton.setBackgroundResource(R.drawable.flash_off);
        }
    }
}
