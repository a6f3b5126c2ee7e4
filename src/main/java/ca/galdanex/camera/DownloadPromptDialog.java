/*
 * Asks the user whether to download a photo whose full-resolution file is gone. OK goes to
 * DownloadOkListener, Cancel goes to ArchiveCancelListener, and both read photoId and photoPath
 * from this fragment. The two setters must run before the dialog is shown.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DownloadPromptDialog extends DialogFragment {
	int photoId;
	String photoPath;
	public void setPhotoId(int photoId) {
		this.photoId = photoId;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// After a re-creation the fields come back from the bundle, because the setters are not
		// called again.
		if (savedInstanceState != null) {
			photoId = savedInstanceState.getInt("photoId");
			photoPath = savedInstanceState.getString("photoPath");
		}
    // Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("This full resolution photo does not exist anymore, "
				+ "do you want to download it?"
				+ "Select OK to download it, select Cancel to move it into Archive mode.")
		       .setPositiveButton("OK", new DownloadOkListener(this))
		       .setNegativeButton(R.string.Cancel, new ArchiveCancelListener(this));
    // Create the AlertDialog object and return it
		return builder.create();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreateDialog, or a restored dialog would act on
		// id 0 and a null path.
		outState.putInt("photoId", photoId);
		outState.putString("photoPath", photoPath);
	}
}
