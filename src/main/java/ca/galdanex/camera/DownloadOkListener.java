/*
 * Handles OK on the download prompt: it updates the sync status of the dialog's photo in the photo
 * database by path and id with the values 1 and 1, then finishes the host activity.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class DownloadOkListener implements DialogInterface.OnClickListener {
	final DownloadPromptDialog dialog;
	DownloadOkListener(final DownloadPromptDialog theDialog) {
		super();
		dialog = theDialog;
	}
	@Override
	public void onClick(DialogInterface dialogInt, int whichButton) {
		PhotoDatabase.getInstance(dialog.getActivity()).updateSyncStatusById(dialog.photoPath, 
				1, 1, String.valueOf(dialog.photoId));
		dialog.getActivity().finish();	
		}
}
