/*
 * Shows or masks the three password fields of the change-password form together whenever a
 * checkbox toggles.
 */
package ca.galdanex.camera;

import android.text.InputType;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final UserCredentialSetAndCheckActivity activity;

    PasswordVisibilityListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton passwordCheckbox, boolean isChecked) {
        // Reads the button's checked state instead of the callback flag. Checked adds the
        // visible-password variation so characters show, and unchecked falls back to the masked
        // password variation. The current, new and confirm fields always change together, so they
        // never show in different modes.
        if (passwordCheckbox.isChecked()) {
            activity.currentPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            return;
        }
        activity.currentPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        activity.newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        activity.confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
