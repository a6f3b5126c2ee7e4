/*
 * Lets the keyboard Done action fire the same click handler as a button.
 */
package ca.galdanex.camera;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final UserCredentialSetAndCheckActivity activity;
    private final View.OnClickListener listener;

    EditorActionListener(UserCredentialSetAndCheckActivity activity, View.OnClickListener onClickListener) {
        this.activity = activity;
        listener = onClickListener;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only IME actions without a key event are handled, and a hardware Enter is left to
        // default handling. The handler is called with a null view, so it must not rely on its
        // argument.
        if (keyEvent != null) {
            return false;
        }
        switch (i) {
            case EditorInfo.IME_ACTION_DONE:
                listener.onClick(null);
                return true;
            default:
                return false;
        }
    }
}
