package ca.galdanex.camera;

import android.view.View;
import android.widget.Toast;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

class NoteSaveListener implements View.OnClickListener{
	final NoteEdit noteEdit;
	
	NoteSaveListener(NoteEdit noted){
		noteEdit=noted;
	}
	/**
	 * if save is successful, report saved
	 * disable the save button
	 */
	@Override
	public void onClick(View v) {
		//check that the key is available before saving
		if(DatabaseHelper.hasAesKey(noteEdit.getApplicationContext(), SyncUtils.getSecretHash(),AppState.getInstance().getUserName())&&noteEdit.saveNote()){
			String savedStr= noteEdit.getApplicationContext().getResources().getString(R.string.saved);
			Toast.makeText(noteEdit.getApplicationContext(),savedStr , Toast.LENGTH_SHORT)
			.show();
			// Disabled only after a save succeeds.
			noteEdit.saveButton.setEnabled(false);
		}
	}

}
