/*
 * Tests gallery navigation in GalleryActivity through GalleryTestSupport. Photos are registered
 * and the gallery is started, then drawer groups are expanded or sets clicked. Each step is
 * followed by runServices() so the reload finishes before top() is read. top() shows the current
 * view's viewType and its labels, counts and photo-id groups.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static ca.galdanex.camera.GalleryTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;


import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GalleryBrowseTest {

	@After
	public void endProcess() throws Exception {
		// Ends the gallery process after each test so the next one starts from nothing.
		GalleryTestSupport.endProcess();
	}


	/**
	 * Years open first; a year with two events drills into them and back returns to the years; the
	 * drawer's groups switch to months, days, single photos, albums and scenic photos.
	 */
	@Test
	public void browseByDrawerDrillInAndBack() throws Exception {
		GalleryTestSupport.logIn();
		PhotoInfo scenic = photo("IMG_3", "2024-06-07 07:08:09", 3, 3);
		scenic.beScenic = 1;
		// Three photos: one in 2023 and two in 2024, where the June one is scenic.
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), scenic);
		// viewType 0 lists years; photoPaths holds the year labels and photoCounts the photos in
		// each.
		assertEquals(0, top().viewType);
		assertEquals(Arrays.asList("2023", "2024"), top().photoPaths);
		assertEquals(Arrays.asList(1, 2), top().photoCounts);

		// Opening set 1 (2024) gives viewType 3 with photos 2 and 3 in separate groups.
		GalleryTestSupport.clickSet(gallery, 1);
		assertEquals(3, top().viewType);
		assertEquals(Arrays.asList(Arrays.asList(2), Arrays.asList(3)), top().groupHeaders);
		// Back reloads the year view, so runServices is needed before it is read again.
		gallery.onBackPressed();
		GalleryTestSupport.runServices();
		assertEquals(0, top().viewType);
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2, 3)), top().groupHeaders);

		// The drawer group index maps to the expected viewType and photo-id groups. For example,
		// group 3 gives viewType 7 with one photo per group, group 4 gives viewType 8 with no
		// groups, and group 5 gives viewType 5 with only the scenic photo 3.
		int[] levels = {0, 1, 2, 7, 8, 5};
		Object[] photos = {Arrays.asList(Arrays.asList(1), Arrays.asList(2, 3)), Arrays.asList(Arrays.asList(1, 2, 3)),
				Arrays.asList(Arrays.asList(1, 2, 3)), Arrays.asList(Arrays.asList(1), Arrays.asList(2), Arrays.asList(3)),
				Arrays.asList(), Arrays.asList(Arrays.asList(3))};
		for (int group = 0; group < levels.length; group++) {
			gallery.drawerList.expandGroup(group);
			GalleryTestSupport.runServices();
			assertEquals(levels[group], top().viewType);
			assertEquals(photos[group], top().groupHeaders);
		}
	}

	private static int cellOfSet(GalleryActivity gallery, int set) {
		// Returns the first grid position whose set index equals set, by scanning from position 0.
		int position = 0;
		while (gallery.getPhotoAdapter().getSetIndex(position) != set) {
			position++;
		}
		return position;
	}

	/** In the event view, the drawer's go-to-day list scrolls the grid to the chosen day. */
	@Test
	public void goToDay() throws Exception {
		GalleryTestSupport.logIn();
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("A", "2024-05-06 07:08:09", 1, 1),
				photo("B", "2024-05-06 09:08:09", 2, 2), photo("C", "2024-06-07 07:08:09", 3, 3),
				photo("D", "2024-06-07 09:08:09", 4, 4));
		// Drawer group 2 groups the photos by day, so photoIds holds the two day labels.
		gallery.drawerList.expandGroup(2);
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList("2024-05-06", "2024-06-07"), top().photoIds);
		// Measuring and laying out the drawer creates its child views, which the following loop
		// searches for the nested date list.
		gallery.drawerList.measure(400, 2000);
		gallery.drawerList.layout(0, 0, 400, 2000);
		ExpandableListView dates = null;
		for (int i = 0; i < gallery.drawerList.getChildCount(); i++) {
			if (gallery.drawerList.getChildAt(i) instanceof ExpandableListView) {
				dates = (ExpandableListView) gallery.drawerList.getChildAt(i);
			}
		}
		// Groups: year, month, day; the day group's second entry is the second day.
		dates.expandGroup(2);
		assertEquals("2024-06-07", dates.getExpandableListAdapter().getChild(2, 1));
		// With only group 2 expanded, the flat positions are groups 0 to 2 at 0, 1 and 2, then the
		// day children at 3 and 4, so position 4 is the second day.
		dates.performItemClick(null, 4, 0);
		shadowOf(Looper.getMainLooper()).idle();
		int selected = gallery.getGridView().getSelectedItemPosition();
		// The selected cell must lie past the first day's first cell and no later than the second
		// day's first cell.
		assertTrue(selected > cellOfSet(gallery, 0) && selected <= cellOfSet(gallery, 1));
	}
}
