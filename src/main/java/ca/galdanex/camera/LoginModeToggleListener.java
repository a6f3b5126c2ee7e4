/*
 * Switches the login form between email entry and phone number entry. The button's current text
 * decides the direction. When it reads the use-cell string, the phone layout is shown, the email
 * field is hidden, and the label and button text change to match. Any other text switches the form
 * back to email.
 */
package ca.galdanex.camera;

import android.view.View;

class LoginModeToggleListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginModeToggleListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String useCell = activity.getResources().getString(R.string.UseCellToLogin);
        String useEmail = activity.getResources().getString(R.string.UseEmailToLogin);
        String currentText = activity.changeLoginMethodButton.getText().toString();
        // The comparison is against the resolved resource strings, so the button text must come
        // from these same resources for the toggle to work.
        if(currentText.equals(useCell)) {
            activity.phoneLayout.setVisibility(View.VISIBLE);
            activity.emailEdit.setVisibility(View.GONE);
            activity.emailOrCellLabel.setText(R.string.InputPhoneNumber);
            activity.changeLoginMethodButton.setText(R.string.UseEmailToLogin);
        } else {
            activity.phoneLayout.setVisibility(View.GONE);
            activity.emailEdit.setVisibility(View.VISIBLE);
            activity.emailOrCellLabel.setText(R.string.EmailText);
            activity.changeLoginMethodButton.setText(R.string.UseCellToLogin);
        }
    }
}
