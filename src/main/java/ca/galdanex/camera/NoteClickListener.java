package ca.galdanex.camera;

import android.view.View;

/**
 * Forwards any click on its view to the activity's openNewNote.
 */
class NoteClickListener implements View.OnClickListener {
	
	final QNoteActivity activity;
	
	NoteClickListener(QNoteActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.openNewNote();
	}

}
