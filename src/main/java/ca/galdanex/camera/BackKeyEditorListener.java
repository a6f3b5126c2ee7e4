/*
 * Editor-action listener that sends the current message through
 * ContactMessageActivity2.sendMessage when the keyboard's Send action fires. It reports every
 * other action as unhandled, so the default behaviour runs for them.
 */
package ca.galdanex.camera;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BackKeyEditorListener implements TextView.OnEditorActionListener{
	final ContactMessageActivity2 activity;
	
	BackKeyEditorListener(ContactMessageActivity2 activity){
		this.activity = activity;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId,
			KeyEvent event) {
        boolean handled = false;
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEND:
        	activity.sendMessage();
            handled = true;
        	break;
        default:
        	break;
        }
        return handled;
	}
}
