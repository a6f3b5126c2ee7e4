/*
 * Decides what a tap on a gallery grid item does. In album-pick mode with group mode 8, position 1
 * opens a dialog for naming a new album, and any other position marks that item as the chosen
 * album by showing only its checkbox. Otherwise the tapped set on the top page of the page stack
 * either opens as a folder, when it holds more than one photo, or launches FullScreenViewActivity
 * at that photo after its paths and thumbnail ids are loaded into AppState.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Stack;

/**
 * General {@link AdapterView.OnItemClickListener} that defines the user action
 * on a clicked gallery item.
 */
class GalleryItemClickListener implements AdapterView.OnItemClickListener {

	final GalleryActivity galleryActivity;

	GalleryItemClickListener(GalleryActivity galleryActivity) {
		this.galleryActivity = galleryActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		AccountStore a_s = AccountStore
				.getInstance(galleryActivity);
		AppState state = AppState.getInstance();
		// The logged-in user, as held in the session.
		String userLoggedIn = state.getUserName();

		if (AppState.albumPickMode && position == 1 && galleryActivity.photoAdapter.getGroupMode() == 8) {
			// Album create button clicked
			AlertDialog.Builder builder = new AlertDialog.Builder(
					galleryActivity);
			final EditText input = new EditText(galleryActivity);
			input.setImeOptions(EditorInfo.IME_ACTION_DONE);
			input.requestFocus();
			// set edittext to full view
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			input.setLayoutParams(lp);
			// Both dialog listeners get this listener and the same EditText, so they can read the
			// typed name and reach the activity.
			builder.setTitle(R.string.Create_New_Album)
					.setView(input)
					.setPositiveButton(R.string.myOk,
							new AlbumCreateOkListener(this, input))
					.setNegativeButton(R.string.Cancel,
							new AlbumCreateCancelListener(this, input));
			builder.show();
		} else if (AppState.albumPickMode && galleryActivity.photoAdapter.getGroupMode() == 8
				&& position != 1) {
			// hide the checkbox of every visible item
			galleryActivity.mainMenu.clear();
			galleryActivity.getMenuInflater()
					.inflate(R.menu.add_to_album_menu, galleryActivity.mainMenu);
			// Number of attached grid children: first visible 12 and last 20 give 9. Grid child
			// indexes count from the first visible item.
			int size = galleryActivity.gridView.getLastVisiblePosition()
					- galleryActivity.gridView.getFirstVisiblePosition() + 1;
			for (int i = 0; i < size; i++) {
				if (galleryActivity.gridView.getChildAt(i) instanceof LinearLayout) {
					ViewGroup parentView = null;
					View pviewChild = ((LinearLayout) galleryActivity.gridView
							.getChildAt(i)).getChildAt(0);
					if (pviewChild instanceof RelativeLayout) {
						parentView = (ViewGroup) pviewChild;
						// Expects a LinearLayout holding a RelativeLayout whose fourth child is
						// the CheckBox; views of any other shape are skipped.
						pviewChild = parentView.getChildAt(3);
						if (pviewChild instanceof CheckBox) {
							((CheckBox) pviewChild).setVisibility(View.INVISIBLE);
						}
					}

				}
			}
			// redraw checkbox for clicked item
			if (galleryActivity.gridView.getChildAt(position
					- galleryActivity.gridView.getFirstVisiblePosition()) instanceof LinearLayout) {
				// The adapter position is shifted to a child index, so position 15 with first
				// visible 12 gives child 3.
				ViewGroup parentView = null;
				View pviewChild = ((LinearLayout) galleryActivity.gridView
						.getChildAt(position
								- galleryActivity.gridView
										.getFirstVisiblePosition()))
						.getChildAt(0);
				if (pviewChild instanceof RelativeLayout) {
					parentView = (ViewGroup) pviewChild;
					pviewChild = parentView.getChildAt(3);
					if (pviewChild instanceof CheckBox) {
						((CheckBox) pviewChild)
								.setVisibility(View.VISIBLE);
						((CheckBox) pviewChild).setChecked(true);
					}
				}
			}
			int choosenIndex = galleryActivity.photoAdapter
					.getSetIndex(position);
			// getSetIndex maps the grid position to a set index, and the selectedList entry at
			// that index is stored with setK.
			state.setK((String) galleryActivity.selectedList
					.get(choosenIndex));
			// Returning here keeps pick-mode taps from reaching the open logic below.
			return;
		}
		// load a set of images
		Stack<PageItem> pageStack = AppState.getPageStack();
		int action_type = pageStack.peek().viewType;
		int choosenIndex = galleryActivity.photoAdapter.getSetIndex(position);
		// Positions that map outside the top page's photoCounts, such as negative indexes, are
		// ignored.
		if (choosenIndex < 0
				|| choosenIndex >= pageStack.peek().photoCounts
						.size())
			return;

		if (pageStack.peek().photoCounts.get(choosenIndex) > 1) {

			galleryActivity.openFolder(action_type, choosenIndex);
		} else {
			// single image

			state.clearPhotoIds();
			state.clearPhotoPaths();

			ArrayList<String> allPaths;
			allPaths = DBService.decodeList(pageStack.peek().photoKeys);
			for (String key : allPaths)
				state.addPhotoPath(key);

			// index of the first photo of the chosen set
			int photoFirstIndex = 0;
			// Sums the counts of the sets before the chosen one to get the index of its first
			// photo. Counts [3, 1, 4] with choosenIndex 1 give 3.
			for (int i = 0; i < choosenIndex
					&& i < pageStack.peek().photoCounts.size() - 1; i++) {
				photoFirstIndex += pageStack.peek().photoCounts.get(i);
			}

			ArrayList<Integer> tids = DBService
					.decodeList(pageStack.peek().photoThumbs);
			for (Integer thumb : tids) {
				state.addPhotoId(thumb);
			}

			final String filePath = allPaths.get(photoFirstIndex);
			// launch full screen pager
			Intent i = new Intent(galleryActivity, FullScreenViewActivity.class);

			i.putExtra("position", photoFirstIndex);
			state.setPhotoStartIndex(photoFirstIndex);

			i.putExtra("user", userLoggedIn);
			i.putExtra("filename", filePath);
			// Request code 6 is handed back to onActivityResult for this launch.
			galleryActivity
					.startActivityForResult(i,
							6);
			ActivityFinisher af = new ActivityFinisher();
			af.finish(galleryActivity);
		}
	}
}
