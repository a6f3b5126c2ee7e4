package ca.galdanex.camera;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
    final SettingsPanel panel;

    ToggleClickListener(SettingsPanel pan, AppSession sess) {
        panel = pan;
        session = sess;
    }
    private final AppSession session;
    @Override
    public void onClick(View view) {
        // Flip the flag before refreshing so the panel redraws with the new value.
        session.setFlagBo(!session.isFlagBo());
        panel.refresh();
    }
}
