/*
 * Handles a choice from the popup menu shown over a tapped face box. Item id 0 crops that face out
 * of the current bitmap, stores it in AppState and opens the face tag input dialog in mode 0. Any
 * other item is a known face name: it is put into the tag list at lastIndex and saved to the
 * database, and then the image is re-tapped to redraw. Relies on the static lastIndex and
 * pendingIndex set by ImageTapListener during the tap that opened the menu.
 */
package ca.galdanex.camera;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.view.MenuItem;
import android.widget.PopupMenu;

import java.util.List;

class FaceTagMenuListener implements PopupMenu.OnMenuItemClickListener{
	
	final ImageTapListener owner;
	
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;
	private final AppState viewerState;
	private final List listT;
	private final int position;
	
    FaceTagMenuListener(ImageTapListener owner, int left, int top, int right, int bottom, AppState viewerState, List listT, int position) {
		this.owner = owner;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.viewerState = viewerState;
		this.listT = listT;
		this.position = position;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {			
		if(item.getItemId() == 0){
			Bitmap bitmap = Bitmap.createBitmap(owner.activity.currentBitmap, left, top, right - left, bottom - top);
			DialogFragment faceTagInputDialog = new PhotoInfoDialogFragment();
			viewerState.setBitmap(bitmap);
			viewerState.setPhotoDialogMode(0);
			faceTagInputDialog.show(owner.activity.getFragmentManager(), "faceTagInputDialog");	    			
		}
		else{		    		    			
			listT.set(FullScreenViewActivity.lastIndex,item.getTitle().toString());
			String result = "";
			synchronized(owner.activity.db){
				owner.activity.db.updateFaceData(owner.activity.rootPath, owner.activity.photoIds.get(position), FullScreenViewActivity.lastIndex, item.getTitle().toString());
			}
			// pendingIndex is the size of the location list, which holds one leading entry plus
			// four coordinates per face, so (pendingIndex-1)/4 is the face count. For example, 9
			// entries give two tags joined as "a#b#".
			for(int k = 0; k < (FullScreenViewActivity.pendingIndex-1)/4; k++){
				result = result + listT.get(k) + "#";
			}
			synchronized(owner.activity.db){
				owner.activity.db.updateFaceTag(owner.activity.rootPath, owner.activity.photoIds.get(position), result);//update face tags, separated by #
			}									
			owner.imgDisplay.performClick();							    		    			
		}	    	
		return true;
	}

}
