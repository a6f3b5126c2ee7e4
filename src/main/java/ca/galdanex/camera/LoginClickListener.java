/*
 * Starts a login attempt on the login screen each time the bound control is clicked.
 */
package ca.galdanex.camera;

import android.view.View;

class LoginClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
