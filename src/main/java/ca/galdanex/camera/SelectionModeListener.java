/*
 * Drives the gallery grid's multi-choice action mode. onCreateActionMode inflates the context
 * menu, stores it and the mode on the activity, and locks the drawer. onItemCheckedStateChanged
 * keeps a running photo total and path list, rebuilds the menu, and copies the key and thumbnail
 * lists of every checked set row into the activity and AppState. onActionItemClicked then acts on
 * that AppState selection: share, album add or remove, delete, tagging and hints.
 * onDestroyActionMode unlocks the drawer and leaves multi-select. The top PageItem on AppState's
 * page stack supplies the page data throughout.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ca.galdanex.camera.request.CalListForLevelRequest;
import ca.galdanex.camera.request.RemoveFromAlbumRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

/**
 * MultiChoiceModeListener class listening on grid view multi choice selection
 */
public class SelectionModeListener implements AbsListView.MultiChoiceModeListener{
	final GalleryActivity activity;
	/**
	 * Running sum of getCountAt for rows checked, minus rows unchecked. Only the constructor
	 * resets it, so it spans the listener's whole lifetime.
	 */
	int selectedTotal;
	/**
	 * One photoPaths entry per checked set. An entry is added on check, and the first equal entry
	 * is removed on uncheck.
	 */
	ArrayList<String> selectedPaths;
	
	public SelectionModeListener(GalleryActivity a) {
		activity = a;
		selectedTotal = 0;
		selectedPaths = new ArrayList<String>();
	}
	/**
	 * Update Options Info menu item
	 * 
	 * @param m
	 */
	private void updateInfoItem(Menu m) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// The info item is hidden when the cb_infobutton preference is true. It is shown
		// otherwise, including when the preference was never set.
		boolean infoColutton = sharedPref.getBoolean("cb_infobutton", false);
		MenuItem item = m.findItem(R.id.info_singleChoice);
		if (infoColutton == true) {
			item.setVisible(false);
		} else {
			item.setVisible(true);
		}
	}
	
	/**
	 * An unencrypted ".jpg" file is shared as it is. Any other path is decrypted into its base
	 * name plus ".jpg", e.g. "/x/p.enc" gives "/x/p.jpg", with a key of at least 16 characters; a
	 * path without '.' throws. The copy is registered so clearTempFiles can remove it on the next
	 * share.
	 */
	private static Uri shareUri(String sharePath, AppState s) {
		// The suffix check ignores case, so "A.JPG" is shared directly.
		if(sharePath.toLowerCase().endsWith(".jpg")){
			return Uri.fromFile(new File(sharePath));
		}
		String resharePath = sharePath.substring(0, sharePath.lastIndexOf("."));
		File f = new File(resharePath + ".jpg");
		if (f.exists())
			f.delete();
		GalleryActivity.NativePhotoDecryptTofile(resharePath, s.buildKey().substring(0,16));
		s.addTempShareFile(f.getAbsolutePath());
		return Uri.fromFile(f);
	}

	/**
	 * Perform corresponding operation after user press menu items.
	 * 
	 */
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		Intent intent;
		AppState s = AppState.getInstance();
		ArrayList sharePaths = s.getSelectedPaths();
		// Branches are chosen by comparing the item title with strings. The album item's title,
		// set when the menu is built, therefore decides between add and remove. The "Edit" and
		// Move_To branches do nothing.
		if (item.getTitle().equals("Edit")){
		}
		else if (item.getTitle().equals(activity.getString(R.string.Share))) {
			// On page mode 2, a ShareDialogFragment replaces the share intent, and it opens only
			// when some path is selected; otherwise a toast appears.
			if(s.getPageMode() == 2){// albums cannot be shared directly
				if( sharePaths.size() > 0 ){
					ShareDialogFragment sd = new ShareDialogFragment(false);
					sd.show(activity.getFragmentManager(), activity.getString(R.string.Share));
					sd.setCancelable(false);
				}else{
					String toastS=activity.getResources().getString(R.string.nopicselect);
	 		        Toast toast =Toast.makeText(activity, toastS, Toast.LENGTH_SHORT);
	 		        toast.show();
				}
			}
			else{// share at least one picture
				intent = new Intent();
				// Decrypted copies made for the previous share are removed before new ones are
				// created.
				s.clearTempShareFiles();
				// Two to fifteen paths use ACTION_SEND_MULTIPLE and exactly one uses ACTION_SEND.
				// More than fifteen attaches no stream, starts no chooser and only shows the toast
				// below.
				if ((sharePaths.size() > 1) && sharePaths.size() <= 15) {
					intent.setAction(Intent.ACTION_SEND_MULTIPLE);
					ArrayList<Uri> uris = new ArrayList<Uri>();
					try{
						// A path without '.' throws, and the catch drops the remaining paths.
						for (String sharePath : (ArrayList<String>) sharePaths) {
							uris.add(shareUri(sharePath, s));
						}
					}
					catch(Exception e){}
					intent.putExtra(Intent.EXTRA_STREAM, uris);					
				} 
				else if((sharePaths.size() == 1)) {
					intent.setAction(Intent.ACTION_SEND);
					try{
						intent.putExtra(Intent.EXTRA_STREAM, shareUri((String) sharePaths.get(0), s));
					}
					catch(Exception e){}
				}
				// The type is always image/jpeg, because each shared file ends in .jpg, either as
				// selected or as its decrypted copy.
				intent.setType("image/jpeg");
				// The chooser result comes back to the activity's onActivityResult with request
				// code 7.
				if ( (sharePaths.size() > 1) && sharePaths.size() <= 15 ) // multiple photos share 
					activity.startActivityForResult(Intent.createChooser(intent, "Share Images:"), 7);
				else if ( sharePaths.size() == 1 ) // one photo share 
					activity.startActivityForResult(Intent.createChooser(intent, "Share Image:"), 7);
				if ( sharePaths.size() > 15 ){ // share too many photos
					String toastS=activity.getResources().getString(R.string.toomanypic);
	 		        Toast toast =Toast.makeText(activity, toastS, Toast.LENGTH_SHORT);
	 		        toast.show();
				}
			}
		}
		else if(item.getTitle().equals(activity.getString(R.string.AddToAlbum))) {  
		   // Album pick mode is turned on, and a view-type-8 page is pushed. It holds one empty
		   // PhotoItem and a blank three-slot breadcrumb, matching what onCreateActionMode reads
		   // from albumItems.
		   AppState.albumPickMode = true;
		   ArrayList albumItems = new ArrayList();
		   albumItems.add(new PhotoItem());
		   ArrayList tempbreadcrumb = new ArrayList(); // breadcrumb for layout 	
		   for(int i=0;i<3;i++){
					tempbreadcrumb.add("");
			}
		   int ID = AppState.pushPage(new PageItem(8, 0, albumItems, tempbreadcrumb));
		   // The list request is tied to the page by the ID that pushPage returned, and the action
		   // mode ends immediately.
		   new CalListForLevelRequest(activity.getApplicationContext(), ID).send();
		   mode.finish();
		   return true;
		}
		else if(item.getTitle().equals(activity.getString(R.string.RemoveFromAlbum))) { 		
		   // Album names are joined, each followed by '#', for example "A#B#". On a view-type-8
		   // page they come from selectedPaths; otherwise the current page's album name is used.
		   String deletePaths="";
		   if(((PageItem) AppState.getPageStack().peek()).viewType==8){
			   for (String selectedPath : selectedPaths) 
				   deletePaths=deletePaths + selectedPath + "#";	   
		   }
		   else
			   deletePaths=deletePaths + ((PhotoItem) ((PageItem) AppState.getPageStack().peek()).albumItems.get(0)).albumName+ "#";
		   // deletePaths can be empty only on a view-type-8 page with nothing in selectedPaths,
		   // and then no request is sent.
		   if (!deletePaths.equals("")){
			   ArrayList photoPaths = s.getSelectedItems();
			   // The request carries AppState's selected items together with the '#'-joined names.
			   new RemoveFromAlbumRequest(activity.getApplicationContext(),photoPaths, deletePaths).send();
		   }
		   mode.finish();			
		}
		else if (item.getTitle().equals(activity.getString(R.string.delete))) {
			// Deletion is confirmed first. onDestroyActionMode does not clear AppState's selected
			// items, so DeleteClickListener can still read them after the mode is finished below.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.deletewarning));
		    builder.setTitle(R.string.Warning);
		    builder.setCancelable(true);
			builder.setNegativeButton(activity.getString(R.string.Cancel),
                    new CancelClickListener(this));
		    builder.setPositiveButton(activity.getString(R.string.delete),
                    new DeleteClickListener(this));
		    // Create the AlertDialog 
		    AlertDialog dialog = builder.create();
		    dialog.show();
		    mode.finish();
		} 
	    else if (item.getTitle().equals(activity.getString(R.string.Move_To))) {
		}
	    else if (item.getTitle().equals("Get Information")) {
			// The static flag records whether hints are shown. The delayed runnables posted in
			// this class re-add hints only while it is true.
			if (!AppState.selectionHintsShown) {
				AppState.selectionHintsShown = true;
				activity.addTutorialHints();
			}
			else {
				AppState.selectionHintsShown = false;
				activity.clearHints();
			}
	    } else if (item.getTitle().equals(activity.getString(R.string.Group_Tagging))) {
			// Create the Dialog for tagging
			DialogFragment newFragment = new GroupTaggingDialog();
			String tmpepaths = new String();
			for(int i=0;i<s.getSelectedItems().size();i++){
				tmpepaths=tmpepaths+" "+String.valueOf(s.getSelectedItems().get(i));
			}
			((GroupTaggingDialog) newFragment).setItems(s.getSelectedItems());
			newFragment.show(activity.getFragmentManager(), activity.getString(R.string.Group_Tagging)); 
			// The mode stored on the activity by onCreateActionMode is finished, not the mode
			// parameter.
			activity.actionMode.finish();
			return true;
		}
		return true;
	}
	/*
	 * called the first time a new action mode is created
	 */
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// sortOrder goes back to 0 only when the last row count recorded in actionCount is 0.
		if (activity.actionCount == 0)
			activity.sortOrder = 0;
		AppState s = AppState.getInstance();
		MenuItem item;
		if (s.getSelectedCount() > 1) {
			activity.clearHints();
			activity.contextMenu = menu;
			activity.actionMode = mode;
			activity.getMenuInflater().inflate(R.menu.context_menu, menu);
			updateInfoItem(activity.contextMenu);
			// Item 3 is the album item; it is retitled below and also hidden on page mode 2.
			item = menu.getItem(3);
		} else {
			activity.clearHints();
			activity.contextMenu = menu;
			activity.actionMode = mode;
			activity.getMenuInflater().inflate(R.menu.context_menu, menu);
			updateInfoItem(activity.contextMenu);
			item = menu.getItem(3);
			
		}
		// switch between add to album and remove from album
		if(item != null){
			// Remove is offered on a view-type-8 page, or when the page's first album item has a
			// non-empty albumName. albumItems must therefore hold at least one PhotoItem.
			if(((PageItem) AppState.getPageStack().peek()).viewType==8||!((PhotoItem) ((PageItem) AppState.getPageStack().peek()).albumItems.get(0)).albumName.isEmpty()){
				item.setIcon(R.drawable.minus);
				item.setTitle(R.string.RemoveFromAlbum);
			}
			else{
				item.setIcon(R.drawable.plus);
				item.setTitle(R.string.AddToAlbum);
			}
		}
		if(s.getPageMode() == 2){ // hide share and album items
				MenuItem sitem = activity.contextMenu.getItem(1);
				if (sitem != null)
					sitem.setVisible(false);
				MenuItem sitemF = activity.contextMenu.getItem(3);
				if (sitemF != null)
					sitemF.setVisible(false);
		}
		mode.setTitle(R.string.Select_Photos);
		Resources res = activity.getApplication().getResources();
		String photoselected = res.getString(R.string.photoselected);
		// With a count of 1 the subtitle reads "One" plus the resource text; a count of 5 reads
		// "5" plus it.
		switch (s.getSelectedCount()) {
		case 0:
			mode.setSubtitle("0" + " " + photoselected);
			break;
		case 1:
			mode.setSubtitle("One" + " " + photoselected);
			break;
		default:
			mode.setSubtitle(s.getSelectedCount() + " " + photoselected);
		}
		
		// setJ(4) here, setJ(1) on destroy and setJ(2) or setJ(3) on check changes are the values
		// later read back through getCountJ.
		s.setJ(4);
		activity.dragIndicator.setVisibility(View.GONE);
		// The drawer stays closed and locked during selection; onDestroyActionMode unlocks it.
		activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		return true;
	}
	/*
	 * called when the action mode is about to be destroyed.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		AppState s = AppState.getInstance();
		if (this != null) {
			// Hints are cleared now and re-added 500 ms later by DelayedRefreshRunnable if they
			// were on.
			s.setJ(1);
			activity.clearHints();
			if (AppState.selectionHintsShown) {
				Handler handler = new Handler();
				handler.postDelayed( new DelayedRefreshRunnable(this), 500);		
			}
		}
		// Multi-select is turned off on both AppState and the activity, so the two flags stay in
		// step.
		if (s.isMultiSelect()){
			s.setMultiSelect(false);
			activity.multiSelect = false;
		}
		activity.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		activity.dragIndicator.setVisibility(View.VISIBLE);		
	}

	/**
	 * called when a month/group/item is selected/deselected
	 */
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {
		AppState s = AppState.getInstance();
		// While hints are on, they are re-added 200 ms after every check change.
		if (AppState.selectionHintsShown) {
			Handler handler = new Handler();
			handler.postDelayed( new CheckedRefreshRunnable(this), 200);			
		}
		// Position -1 resets the count, J and subtitle to zero, but leaves selectedTotal and
		// selectedPaths untouched.
		if (position==-1)
		{
			s.setSelectedCount(0);
			s.setJ(4);
			mode.setSubtitle("0 " + activity.getString(R.string.photoselected));
			return;
		}
		else if (activity.photoAdapter.getSetIndex(position) == -1) return; // ignore non-picture items of the grid view
		// The option flag is keyed by the row's set index, not its grid position.
		s.setOptionFlag(activity.photoAdapter.getSetIndex(position), checked);
		SparseBooleanArray checkedSet = activity.gridView.getCheckedItemPositions();
		// actionCount holds this row's photo count, which onCreateActionMode reads on the next
		// start.
		activity.actionCount = activity.photoAdapter.getCountAt(position);
		// For example, checking rows of 3 and 4 photos and then unchecking the 3 leaves
		// selectedTotal at 4.
		if (checked) selectedTotal += activity.actionCount; 
		else selectedTotal -= activity.actionCount;
		Stack stack = AppState.getPageStack();
		int photoPos = activity.photoAdapter.getSetIndex(position);
		// update selected photo paths list
		if (checked) selectedPaths.add((String) ((PageItem)stack.peek()).photoPaths.get(photoPos));
		else selectedPaths.remove(((PageItem)stack.peek()).photoPaths.get(photoPos));
		
		// row type of the changed item
		int FoldPos  = activity.photoAdapter.getItemKind(position);
		// Kind 0 rows are selectable set rows and rebuild the whole selection. Other kinds go to
		// the else branch, where kind 4 is treated as a header.
		if (FoldPos == 0) {
			// The checked count already includes this change, and one is subtracted. For example,
			// 3 checked rows give totalCurrent 2, which is stored as sortOrder.
			int totalCurrent = activity.gridView.getCheckedItemCount()-1;
			
			activity.sortOrder = totalCurrent;
			
			// Each branch reinflates the menu and clears hints when getCountJ differs from the
			// value it tests. When totalCurrent is 0 or less, the menu is left as it was.
			if (totalCurrent > 1) {
				activity.contextMenu.clear();
				activity.getMenuInflater().inflate(R.menu.context_menu, activity.contextMenu);
				if (s.getCountJ() != 2){
					if (AppState.selectionHintsShown) {
						activity.clearHints(); 
					}
				}
				s.setJ(2);
				updateInfoItem(activity.contextMenu);
				activity.actionMode.setTitle(R.string.Select_Photos);
				String res = activity.getString(R.string.photoselected);
				String photoselected = "One" + " " + res;
				activity.actionMode.setSubtitle(photoselected);
			}
			else if(totalCurrent == 1 && selectedTotal == 1){
				activity.contextMenu.clear();
				activity.getMenuInflater().inflate(R.menu.context_menu, activity.contextMenu);
				if (s.getCountJ() != 3){
					if (AppState.selectionHintsShown) {
						activity.clearHints(); 
					}
				}
				s.setJ(3);
				updateInfoItem(activity.contextMenu);
				activity.actionMode.setTitle(R.string.Select_Photos);
				String res = activity.getString(R.string.photoselected);
				String photoselected = "One" + " " + res;
				activity.actionMode.setSubtitle(photoselected);
			}
			else if(totalCurrent == 1 && selectedTotal > 1){
				activity.contextMenu.clear();
				activity.getMenuInflater().inflate(R.menu.context_menu, activity.contextMenu);
				if (s.getCountJ() != 2){
					if (AppState.selectionHintsShown) {
						activity.clearHints(); 
					}
				}
				s.setJ(3);
				updateInfoItem(activity.contextMenu);
				activity.actionMode.setTitle(R.string.Select_Photos);
				String res = activity.getString(R.string.photoselected);
				String photoselected = "One" + " " + res;
				activity.actionMode.setSubtitle(photoselected);
			}
			
			// The album item is retitled after any reinflation above, using the same rule as
			// onCreateActionMode.
			MenuItem seritem = activity.contextMenu.findItem(R.id.addAlbum); // switch between add to album and remove from album
			if(seritem != null){
				if(((PageItem) stack.peek()).viewType==8||!((PhotoItem) ((PageItem) stack.peek()).albumItems.get(0)).albumName.isEmpty()){
					seritem.setIcon(R.drawable.minus);
					seritem.setTitle(R.string.RemoveFromAlbum);
				}
				else{
					seritem.setIcon(R.drawable.plus);
					seritem.setTitle(R.string.AddToAlbum);
				}
			}
			// collect the data of all checked rows
			activity.selectedPaths.clear();
			activity.selectedItems.clear();
			for (int i=0;i<activity.gridView.getCount();i++) {
				if (checkedSet.get(i)) {
					if (activity.photoAdapter.getItemKind(i) == 0) {
						int count = activity.photoAdapter.getPhotoIndexAt(i);
						int begin = activity.photoAdapter.getSetIndex(i);
						// A checked kind-0 row with set index -1 ends the method here. The
						// activity lists are left partly filled and AppState is not updated.
						if (begin==-1)
							return;
				        int nPics = (Integer)((PageItem)stack.peek()).photoCounts.get(activity.photoAdapter.getSetIndex(i));
				        int end = begin + nPics;
				        int sizes = count + nPics;
						// Each checked set adds its whole key list and thumbnail list, both taken
						// at index begin.
						activity.selectedPaths.addAll((ArrayList)((PageItem)stack.peek()).photoKeys.get(begin));
				        activity.selectedItems.addAll((ArrayList)((PageItem)stack.peek()).photoThumbs.get(begin));
					}
				} 
			}
	        s.setSelectedItems(activity.selectedItems);
	        s.setSelectedPaths(activity.selectedPaths);
	        // The count is the number of thumbnail entries; for example, two sets whose thumbnail
	        // lists hold 3 and 4 entries give 7.
	        s.setSelectedCount(activity.selectedItems.size());
			
			// Children are indexed from the first visible position. An off-screen row gives null,
			// which fails the instanceof test, so nothing is changed for it.
			if (activity.gridView.getChildAt(position - activity.gridView.getFirstVisiblePosition()) instanceof LinearLayout) {
				
				LinearLayout child = (LinearLayout)activity.gridView.getChildAt(position- activity.gridView.getFirstVisiblePosition());
				if (child.getChildAt(0) instanceof RelativeLayout) {
					RelativeLayout LO = (RelativeLayout)child.getChildAt(0);
					// The fourth child of the row's RelativeLayout is the checkbox; it stays
					// visible and mirrors the checked state.
					if (LO.getChildAt(3) instanceof CheckBox) {
						CheckBox iv = (CheckBox)LO.getChildAt(3);
						if (checked) {
							iv.setVisibility(View.VISIBLE); 
							iv.setChecked(true); 
						} else {
							iv.setVisibility(View.VISIBLE);
							iv.setChecked(false);
						}
					}
				}
			}
			// This subtitle, based on the size of the rebuilt path list, replaces the "One"
			// subtitle set by the branches above.
			String res = activity.getString(R.string.photoselected);
			String photoselected = null;
			switch (s.getSelectedPaths().size()) {
			case 0:
				photoselected = "0" + " " + res;
				mode.setSubtitle(photoselected);
				break;
			case 1:
				photoselected = "1" + " " + res;
				mode.setSubtitle(photoselected);
				break;
			default:
				photoselected = s.getSelectedPaths().size() + " " + res;
				mode.setSubtitle(photoselected);
			}
		}
		else {
			// uncheck non-header rows while sortOrder is negative
			if (0 > activity.sortOrder && FoldPos != 4) {
				// setItemChecked on a multi-choice grid reports back through this method when the
				// state actually changes.
				activity.gridView.setItemChecked(position, false);
			} 
			// for header rows, check the owning row or just toggle the row's selector image
			if (FoldPos == 4) {
				int begin = activity.photoAdapter.getPositionForPhoto(photoPos); // owning row position
 
				 // If the owning row is kind 0 and its checked state differs, checking it
				 // re-enters this method through the kind-0 branch and rebuilds the selection.
				 // Otherwise only the header's fourth-child ImageView is shown or hidden.
				 if (activity.photoAdapter.getItemKind(begin)==0 &&
					checkedSet.get(begin) != checked) {
				  activity.gridView.setItemChecked(begin, checked);

				 } else {
					 
						if (activity.gridView.getChildAt(position - activity.gridView.getFirstVisiblePosition()) instanceof LinearLayout) {
							
							LinearLayout child = (LinearLayout)activity.gridView.getChildAt(position- activity.gridView.getFirstVisiblePosition());
							if (child.getChildAt(0) instanceof RelativeLayout) {
								RelativeLayout LO = (RelativeLayout)child.getChildAt(0);
								if (LO.getChildAt(3) instanceof ImageView) {
									ImageView iv = (ImageView)LO.getChildAt(3);
									if (checked) {
										iv.setVisibility(View.VISIBLE);
									} 
									else {
										iv.setVisibility(View.GONE);
									}
								}
							}
						}
				 }

			}
		}
	}
	/*
	 * called to refresh the action mode's menu. 
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is left unchanged here; onCreateActionMode and onItemCheckedStateChanged build
		// and update it.
		return true;
	}

}
