/*
 * Colors the note body's label red while the body field has focus, and black once focus leaves.
 */
package ca.galdanex.camera;

import android.graphics.Color;
import android.view.View;

class NoteBodyFocusListener implements View.OnFocusChangeListener {
	final NoteEdit edit;
	NoteBodyFocusListener(NoteEdit edit)
	{
		this.edit = edit;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			edit.contentLabel.setTextColor(Color.RED);
		}
		else {
			edit.contentLabel.setTextColor(Color.BLACK);
		}
	}
}
