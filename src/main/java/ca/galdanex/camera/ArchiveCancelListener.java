/*
 * Handles Cancel on the download prompt: it sets type 3 in the photo database for the dialog's
 * photo path and id, then closes the host activity.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

import java.util.ArrayList;

class ArchiveCancelListener implements DialogInterface.OnClickListener {
	final DownloadPromptDialog dialog;
	ArchiveCancelListener(final DownloadPromptDialog theDialog) {
		super();
		dialog = theDialog;
	}
	@Override
	public void onClick(DialogInterface dialogInt, int whichButton) {
		PhotoDatabase photoDb = PhotoDatabase.getInstance(dialog.getActivity());
		ArrayList<Integer> intList = new ArrayList<Integer>();
		intList.add(dialog.photoId);
		// The id is wrapped in a one-element list because updatePhotoTypeList takes a list.
		photoDb.updatePhotoTypeList(dialog.photoPath, 
				intList, 3);
		dialog.getActivity().finish();	
		}
}
