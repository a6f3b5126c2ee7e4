package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class GalleryViewerTest {

	/** Opens the viewer as a tap on a single photo of the individual view does. */
	private static FullScreenViewActivity openViewer(int set, PhotoInfo... infos) {
		GalleryActivity gallery = GalleryTestSupport.startGallery(infos);
		gallery.drawerList.expandGroup(3);
		GalleryTestSupport.runServices();
		GalleryTestSupport.clickSet(gallery, set);
		assertTrue(gallery.isFinishing());
		Intent started = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(FullScreenViewActivity.class, started).setup().get();
	}

	private static int stripColor(int index) {
		return ((ColorDrawable) FullScreenViewActivity.gallery.getChildAt(index).getBackground()).getColor();
	}

	/** The tapped photo opens in the pager; the strip's thumbnails switch pages; info shows the photo's record. */
	@Test
	public void viewerSwipesThumbnailsAndInfo() throws Exception {
		GalleryTestSupport.logIn();
		FullScreenViewActivity viewer = openViewer(1, photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.Pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, FullScreenViewActivity.gallery.getChildCount());
		assertEquals(Color.YELLOW, stripColor(1));

		// A strip tap within 850 ms of the last one may only move to a neighbouring page.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		((ViewGroup) FullScreenViewActivity.gallery.getChildAt(2)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(Color.BLACK, stripColor(1));
		assertEquals(Color.YELLOW, stripColor(2));

		View page = pager.findViewWithTag(null);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TouchImageView) pager.getChildAt(i).findViewById(R.id.imgDisplay)).getPosition() == 2) {
				page = pager.getChildAt(i);
			}
		}
		page.findViewById(R.id.btnInfo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment info = (DialogFragment) viewer.getFragmentManager().findFragmentByTag("InformationDialog");
		LinearLayout rows = (LinearLayout) info.getDialog().findViewById(R.id.linear);
		String text = "";
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof TextView) {
				text += ((TextView) rows.getChildAt(i)).getText() + "\n";
			}
		}
		assertTrue(text, text.contains("IMG_3.jpg") && text.contains("2024-06-07 07:08:09") && text.contains("40x30"));
	}

	/** A photo whose file is gone shows a placeholder and offers the download. */
	@Test
	public void missingPhotoOffersDownload() throws Exception {
		GalleryTestSupport.logIn();
		PhotoInfo gone = photo("IMG_2", "2024-05-06 07:08:09", 2, 2);
		new File(gone.photoPath).delete();
		FullScreenViewActivity viewer = openViewer(0, photo("IMG_1", "2023-05-06 07:08:09", 1, 1), gone);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PROBE bitmap=" + viewer.currentBitmap + " frag=" + viewer.getFragmentManager().findFragmentByTag("warning") + " file=" + new File(gone.photoPath).exists()+ " listB=" + AppState.getInstance().getListB());
		assertTrue(viewer.getFragmentManager().findFragmentByTag("warning") instanceof DownloadPromptDialog);
	}
}
