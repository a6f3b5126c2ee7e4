/*
 * Starts a login when the keyboard's Done action fires in a login field.
 */
package ca.galdanex.camera;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LoginDoneListener implements TextView.OnEditorActionListener {

    final LoginActivity activity;

    LoginDoneListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // A null key event means the action did not come from an Enter key press. Any other case
        // returns false, so the field handles it normally.
        if (keyEvent == null && id == EditorInfo.IME_ACTION_DONE) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
