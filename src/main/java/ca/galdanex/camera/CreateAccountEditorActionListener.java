/*
 * Submits the account form when the soft keyboard's Done action fires, by calling the activity's
 * click handler with a null view. Only actions that arrive without a KeyEvent are handled;
 * returning true consumes Done, and returning false lets other actions take their default path.
 */
package ca.galdanex.camera;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CreateAccountEditorActionListener implements TextView.OnEditorActionListener {

	final CreateAccount activity;

	CreateAccountEditorActionListener(CreateAccount a) {
		this.activity = a;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (event == null) {
			switch (actionId) {

			case EditorInfo.IME_ACTION_DONE:
				activity.onClick(null);

				return true;

			}
		}

		return false;
	}

}
