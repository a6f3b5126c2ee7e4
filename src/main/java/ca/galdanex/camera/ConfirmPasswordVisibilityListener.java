/*
 * Switches both PIN fields of the activity between masked and plain text whenever a checkbox
 * changes.
 */
package ca.galdanex.camera;

import android.text.InputType;
import android.widget.CompoundButton;

class ConfirmPasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final UserCredentialSetAndCheckActivity activity;

    ConfirmPasswordVisibilityListener(UserCredentialSetAndCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton caseButton, boolean z) {
        // Reads the button's own state rather than z. Adding the visible-password variation shows
        // the characters, and dropping it masks them again. Both fields are set together so they
        // never differ.
        if (caseButton.isChecked()) {
            activity.pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            activity.confirmPinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            return;
        }
        activity.pinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        activity.confirmPinInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
