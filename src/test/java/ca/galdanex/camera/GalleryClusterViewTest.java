/*
 * Tests the cluster view that a grid row's play button opens. The expanded layout holds a
 * PhotoGridView page that renders on its TextureView once it is given a surface. Children 2 to 4
 * of the layout act as zoom and close buttons. While the view is open the grid loses its item
 * click listener, and closing gives it back. Rendering stops only when the surface is destroyed.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GalleryClusterViewTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	/**
	 * A row's play button opens its photos in the cluster view, drawn by a RenderThread on the
	 * TextureView; the zoom buttons rescale it and close hands the grid its clicks back.
	 */
	@Test
	public void playOpensZoomsAndCloses() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), photo("IMG_3", "2024-06-07 07:08:09", 3, 3));
		View play = null;
		// Takes the play button from the first grid row whose first child is a RelativeLayout; the
		// loop stops as soon as one is found.
		for (int i = 0; i < gallery.getGridView().getChildCount() && play == null; i++) {
			View row = ((ViewGroup) gallery.getGridView().getChildAt(i)).getChildAt(0);
			if (row instanceof RelativeLayout) {
				play = ((RelativeLayout) row).getChildAt(PhotoGridAdapter.playButtonIndex);
			}
		}
		play.performClick();
		RelativeLayout expanded = gallery.getExpandImageLayout();
		assertEquals(View.VISIBLE, expanded.getVisibility());
		// While the cluster view is open the grid has no item click listener, so taps cannot reach
		// it.
		assertEquals(null, gallery.getGridView().getOnItemClickListener());
		PhotoGridView page = (PhotoGridView) ((ViewGroup) expanded.getChildAt(0)).getChildAt(0);
		// The system hands the TextureView its surface once it is attached.
		SurfaceTexture surface = new SurfaceTexture(0);
		page.onSurfaceTextureAvailable(surface, 300, 400);
		// Idling one second gives the render thread time to start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(page.isRendering());

		// Pressing both zoom buttons must not stop the rendering.
		expanded.getChildAt(2).performClick();
		expanded.getChildAt(3).performClick();
		assertTrue(page.isRendering());

		// Close hides and empties the layout, and the grid gets a GalleryItemClickListener again.
		expanded.getChildAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, expanded.getVisibility());
		assertEquals(0, expanded.getChildCount());
		assertTrue(gallery.getGridView().getOnItemClickListener() instanceof GalleryItemClickListener);
		// Closing alone leaves the render thread running; destroying the surface is what stops it.
		page.onSurfaceTextureDestroyed(surface);
		assertFalse(page.isRendering());
	}
}
