/*
 * Tests what the gallery's context menu does with selected photos: adding to a new or chosen
 * album, removing from an album, deleting, and sharing decrypted copies. Most tests start from
 * three photos, each in its own set, so selection indices 0 to 2 stand for photo ids 1 to 3. After
 * every action runServices() lets the reload finish before top() is read. The sharing tests pass
 * the activity result back by hand, which is when the copies must be deleted.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static ca.galdanex.camera.GalleryTestSupport.top;
import static ca.galdanex.camera.GalleryTestSupport.encrypted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MenuItem;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class GallerySelectionTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	/**
	 * Drawer group 3 puts each of the three photos in its own set, so a selection index plus one
	 * is the photo id.
	 */
	private static GalleryActivity threePhotosOneByOne() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		return gallery;
	}

	/**
	 * Two selected photos go into a new album, which the album view then lists; inside the album one
	 * photo is removed from it; a selected photo is deleted after the warning.
	 */
	@Test
	public void addToNewAlbumRemoveFromAlbumAndDelete() throws Exception {
		GalleryActivity gallery = threePhotosOneByOne();
		GalleryTestSupport.select(gallery, 0, 1);
		// Selecting indices 0 and 1 gives photo ids 1 and 2.
		assertEquals(Arrays.asList(1, 2), AppState.getInstance().getSelectedItems());

		// With photos selected, addAlbum switches to the album view (viewType 8) to pick a target
		// album.
		gallery.contextMenu.performIdentifierAction(R.id.addAlbum, 0);
		GalleryTestSupport.runServices();
		assertEquals(8, top().viewType);
		// With no album yet, position 1 of the album view opens the dialog for naming a new album.
		gallery.getGridView().performItemClick(null, 1, 1);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(create).getView()).setText("Trip");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GalleryTestSupport.runServices();
		assertEquals(8, top().viewType);
		// The new album "Trip" holds the two selected photos.
		assertEquals(Arrays.asList("Trip"), top().photoPaths);
		assertEquals(Arrays.asList(2), top().photoCounts);

		// Inside an album, the same addAlbum action removes the selected photo, so only photo 2 is
		// left.
		GalleryTestSupport.clickSet(gallery, 0);
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2)), top().photoThumbs);
		GalleryTestSupport.select(gallery, 0);
		gallery.contextMenu.performIdentifierAction(R.id.addAlbum, 0);
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList(Arrays.asList(2)), top().photoThumbs);

		// Back in the one-photo-per-set view, photo 3 is selected and deleted once the warning's
		// positive button is pressed.
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.select(gallery, 2);
		gallery.contextMenu.performIdentifierAction(R.id.delete, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2)), top().photoThumbs);
	}

	/** Photos added to an album picked from the list: after Done a tap opens the album, and Remove takes out the checked photo only. */
	@Test
	public void addToPickedAlbumDoneThenOpenAndRemove() throws Exception {
		GalleryActivity gallery = threePhotosOneByOne();
		GalleryTestSupport.select(gallery, 0);
		// Creates "Trip" with photo 1 only.
		gallery.contextMenu.performIdentifierAction(R.id.addAlbum, 0);
		GalleryTestSupport.runServices();
		gallery.getGridView().performItemClick(null, 1, 1);
		AlertDialog create = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(create).getView()).setText("Trip");
		create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GalleryTestSupport.runServices();

		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		// Photos 2 and 3 are then added by picking the existing album at set 0, and Done commits
		// them, giving 3.
		GalleryTestSupport.select(gallery, 1, 2);
		gallery.contextMenu.performIdentifierAction(R.id.addAlbum, 0);
		GalleryTestSupport.runServices();
		GalleryTestSupport.clickSet(gallery, 0);
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.doneButton));
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList(3), top().photoCounts);

		GalleryTestSupport.clickSet(gallery, 0);
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(3)), top().photoThumbs);
		// Index 1 inside the album is photo 2, so removing it leaves 1 and 3.
		GalleryTestSupport.select(gallery, 1);
		gallery.contextMenu.performIdentifierAction(R.id.addAlbum, 0);
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(3)), top().photoThumbs);
	}

	/** Two private photos are shared as decrypted copies, which go once the share returns. */
	@Test
	public void shareDecryptedCopies() throws Exception {
		GalleryTestSupport.logIn();
		// Both photos are stored encrypted, so sharing has to write decrypted copies.
		GalleryActivity gallery = GalleryTestSupport.startGallery(encrypted(photo("IMG_1", "2023-05-06 07:08:09", 1, 1)),
				encrypted(photo("IMG_2", "2024-05-06 07:08:09", 2, 2)));
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.select(gallery, 0, 1);
		// Share is item 1 of the context menu; its title is checked against that position.
		MenuItem share = gallery.contextMenu.getItem(1);
		assertEquals(gallery.getString(R.string.Share), share.getTitle());
		((MenuBuilder) gallery.contextMenu).performItemAction(share, 0);

		// The chooser wraps the send intent in EXTRA_INTENT; two photos give ACTION_SEND_MULTIPLE
		// with a list of URIs.
		Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		for (Uri uri : uris) {
			assertTrue(uri.getPath().endsWith(".jpg"));
			// Each copy must decode as an image, which shows it was written decrypted.
			assertTrue(BitmapFactory.decodeFile(uri.getPath()) != null);
		}
		// Request code 7 is where the share's result comes back; handling it deletes every copy.
		gallery.onActivityResult(7, Activity.RESULT_OK, null);
		for (Uri uri : uris) {
			assertFalse(new File(uri.getPath()).exists());
		}
	}

	/** A single private photo is shared as a decrypted copy, which goes once the share returns. */
	@Test
	public void shareOneDecryptedCopy() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(encrypted(photo("IMG_1", "2023-05-06 07:08:09", 1, 1)));
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.select(gallery, 0);
		((MenuBuilder) gallery.contextMenu).performItemAction(gallery.contextMenu.getItem(1), 0);

		Intent chooser = shadowOf(gallery).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// A single photo gives ACTION_SEND with one URI instead of a list.
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(uri.getPath().endsWith(".jpg"));
		assertTrue(BitmapFactory.decodeFile(uri.getPath()) != null);
		gallery.onActivityResult(7, Activity.RESULT_OK, null);
		assertFalse(new File(uri.getPath()).exists());
	}

	/** The lock screen's result comes before the gallery has made its menu, as on a fresh start behind the lock screen. */
	@Test
	public void lockScreenResultBeforeTheMenuIsMade() throws Exception {
		GalleryTestSupport.logIn();
		// mainMenu is static, so it is cleared here; otherwise a menu left by an earlier gallery
		// would hide the case being tested.
		GalleryActivity.mainMenu = null; // a fresh process: no gallery has made its menu yet
		GalleryTestSupport.register(photo("IMG_1", "2023-05-06 07:08:09", 1, 1));
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).create().start().resume().get();
		// Request code 5 carries the lock screen's result; with no menu made yet it must still set
		// AppState.flagThree.
		gallery.onActivityResult(5, Activity.RESULT_OK, null);
		assertTrue(AppState.flagThree);
	}
}
