/*
 * Colors the note title's label red while the title field has focus, and black once focus leaves.
 */
package ca.galdanex.camera;

import android.graphics.Color;
import android.view.View;

class NoteTitleFocusListener implements View.OnFocusChangeListener {
	final NoteEdit edit;
	NoteTitleFocusListener(NoteEdit edit)
	{
		this.edit = edit;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus) {
			edit.titleLabel.setTextColor(Color.RED);
		}
		else {
			edit.titleLabel.setTextColor(Color.BLACK);
		}
	}
}
