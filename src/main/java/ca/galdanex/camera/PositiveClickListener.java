/*
 * Saves the name typed into the face tag dialog for the face picked on the last tap. It reads the
 * photo's tag list, rejects "-" or any text containing "#", and puts the name at lastIndex. It
 * also adds the name to the known face names and writes both the single face entry and the rebuilt
 * "#"-joined list. In every case the current image view is then re-tapped to redraw.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

//PositiveClickListener class is for the face tag dialog
class PositiveClickListener implements DialogInterface.OnClickListener {
	
	final PhotoInfoDialogFragment dialog;
	private final View view;
    
    PositiveClickListener(PhotoInfoDialogFragment dialog, View view) {
		this.dialog = dialog;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PhotoDatabase mDatabase = PhotoDatabase.getInstance(this.dialog.getActivity());
		int imgPos = FullScreenViewActivity.currentView.getPosition();
		AppState ds = AppState.getInstance();
		String rootPath = ds.getUserName();
		List<Integer> photoIds = ds.getPhotoIds();
		String temp;
		synchronized(mDatabase){
			temp = mDatabase.getFaceTag(rootPath, photoIds.get(imgPos));
		}
		EditText et = (EditText) view.findViewById(R.id.EditText_faceTag);
		String t = et.getText().toString();
		// Empty input changes nothing, but the view is still re-tapped below.
		if(t.equals("")){
			//no tag
		}
		else if(t.equals("-") || t.contains("#")){
			// "-" marks an untagged face and "#" separates tags, so either would break the stored
			// format.
			Toast.makeText(this.dialog.getActivity(), "Invalic symbole", Toast.LENGTH_SHORT).show();
		}
		else{
			List<String> listT = Arrays.asList(temp.split("#"));				
			
			//processing user input			
			
			if (t != null){
				listT.set(FullScreenViewActivity.lastIndex,t);
				Set<String> faceNames = ds.getFaceNames();
				faceNames.add(t);
				synchronized(mDatabase){
					mDatabase.updateFaceData(rootPath, photoIds.get(imgPos), FullScreenViewActivity.lastIndex, t);
				}
			}
			temp = "";
			// Rebuilds the string with (pendingIndex-1)/4 entries, one per face, each followed by
			// "#".
			for(int k = 0; k < (FullScreenViewActivity.pendingIndex-1)/4; k++){
				temp = temp + listT.get(k) + "#";
			}
			synchronized(mDatabase){
				mDatabase.updateFaceTag(rootPath, photoIds.get(imgPos), temp);//update face tags, separated by #
			}
			Toast.makeText(this.dialog.getActivity(), "Face Tag Set Successfully", Toast.LENGTH_SHORT).show();
		}
		FullScreenViewActivity.currentView.performClick();
	}
	

}
