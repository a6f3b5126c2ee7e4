package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(AppTestRunner.class)
public class GalleryViewerTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}

	/** Opens the viewer as a tap on a single photo of the individual view does. */
	private static FullScreenViewActivity openViewer(int set, PhotoInfo... infos) {
		return viewerController(set, infos).get();
	}

	private static ActivityController<FullScreenViewActivity> viewerController(int set, PhotoInfo... infos) {
		GalleryActivity gallery = GalleryTestSupport.startGallery(infos);
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.clickSet(gallery, set);
		assertTrue(gallery.isFinishing());
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FullScreenViewActivity.class, started).setup();
	}

	private static int stripColor(int index) {
		return ((ColorDrawable) FullScreenViewActivity.gallery.getChildAt(index).getBackground()).getColor();
	}

	/** The tapped photo opens in the pager, and the strip's thumbnails switch pages. */
	@Test
	public void viewerPagesWithThumbnailStrip() throws Exception {
		GalleryTestSupport.logIn();
		FullScreenViewActivity viewer = openViewer(1, photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.Pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, FullScreenViewActivity.gallery.getChildCount());
		assertEquals(Color.YELLOW, stripColor(1));

		// A strip tap within 850 ms of the last one may only move to a neighbouring page.
		Thread.sleep(900);
		((ViewGroup) FullScreenViewActivity.gallery.getChildAt(2)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.BLACK, stripColor(1));
		assertEquals(Color.YELLOW, stripColor(2));
	}

	/** A photo whose file is gone shows a placeholder and offers the download. */
	@Test
	public void missingPhotoOffersDownload() throws Exception {
		PhotoInfo gone = missingPhoto();
		FullScreenViewActivity viewer = openViewer(0, photo("IMG_1", "2023-05-06 07:08:09", 1, 1), gone);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewer.getFragmentManager().findFragmentByTag("warning") instanceof DownloadPromptDialog);
	}

	/** The download prompt, restored after a rotation, still moves the photo into Archive mode on Cancel. */
	@Test
	public void downloadPromptSurvivesRotation() throws Exception {
		PhotoInfo gone = missingPhoto();
		ActivityController<FullScreenViewActivity> viewer =
				viewerController(0, photo("IMG_1", "2023-05-06 07:08:09", 1, 1), gone);
		shadowOf(Looper.getMainLooper()).idle();
		viewer.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadPromptDialog restored = (DownloadPromptDialog) viewer.get().getFragmentManager().getFragments().get(0);
		((AlertDialog) restored.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor row = PhotoDatabase.getInstance(viewer.get()).getReadableDatabase().rawQuery(
				"SELECT photoType FROM " + GalleryTestSupport.USER + " WHERE LocalPath = ?", new String[] {gone.photoPath});
		assertTrue(row.moveToFirst());
		assertEquals(3, row.getInt(0));
		row.close();
	}

	/** A logged-in user's photo whose file is gone. */
	private static PhotoInfo missingPhoto() throws Exception {
		GalleryTestSupport.logIn();
		PhotoInfo gone = photo("IMG_2", "2024-05-06 07:08:09", 2, 2);
		new File(gone.photoPath).delete();
		// As on a device, a file that is not there decodes to no bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		return gone;
	}

	/** The open page's image view. */
	private static TouchImageView image(FullScreenViewActivity viewer, int position) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.Pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TouchImageView image = (TouchImageView) pager.getChildAt(i).findViewById(R.id.imgDisplay);
			if (image.getPosition() == position) {
				return image;
			}
		}
		throw new AssertionError("no page " + position);
	}

	/** Taps the image at a point of its bitmap, as a finger does. */
	private static void tap(TouchImageView image, float bitmapX, float bitmapY) {
		float[] point = {bitmapX, bitmapY};
		image.getImageMatrix().mapPoints(point);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, point[0], point[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clickPopupItem(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < popup.getMenu().size(); i++) {
			if (popup.getMenu().getItem(i).getTitle().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/**
	 * A tap on a face offers tagging; the typed name is stored and then offered for the face of
	 * another photo, where picking it stores it too. (The tap that draws the boxes ends in a toast
	 * restyled through Toast.getView(), which Robolectric's toasts don't have, so each tap here is
	 * the second one: viewer.pendingFlag set as the first tap leaves it.)
	 */
	@Test
	public void faceTagsAddAndPickKnownName() throws Exception {
		GalleryTestSupport.logIn();
		PhotoInfo first = photo("IMG_1", "2023-05-06 07:08:09", 1, 1);
		PhotoInfo second = photo("IMG_2", "2024-05-06 07:08:09", 2, 2);
		for (PhotoInfo info : new PhotoInfo[] {first, second}) {
			info.faceExist = 1;
			info.faceLocation = "1#4#4#20#16#";
			info.tags = "-#";
		}
		FullScreenViewActivity viewer = openViewer(0, first, second);
		PhotoDatabase db = PhotoDatabase.getInstance(viewer);

		TouchImageView image = image(viewer, 0);
		viewer.pendingFlag = true;
		tap(image, 10, 10);
		clickPopupItem("Add Face Tag");
		DialogFragment tagDialog = (DialogFragment) viewer.getFragmentManager().findFragmentByTag("faceTagInputDialog");
		((EditText) tagDialog.getDialog().findViewById(R.id.EditText_faceTag)).setText("Ann");
		viewer.pendingFlag = true;
		((AlertDialog) tagDialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann#", db.getFaceTag(GalleryTestSupport.USER, 1));

		image = image(viewer, 1);
		viewer.pendingFlag = true;
		tap(image, 10, 10);
		viewer.pendingFlag = true;
		clickPopupItem("Ann");
		assertEquals("Ann#", db.getFaceTag(GalleryTestSupport.USER, 2));
		assertEquals(2, db.countByType(GalleryTestSupport.USER, 7,
				new java.util.ArrayList<String>(java.util.Arrays.asList("Ann", "", "")), new PhotoItem()));
	}
}
