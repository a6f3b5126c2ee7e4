package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.photo;
import static ca.galdanex.camera.GalleryTestSupport.top;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class GalleryBrowseTest {

	/**
	 * Years open first; a year with two events drills into them and back returns to the years; the
	 * drawer's groups switch to months, days, single photos, albums and scenic photos.
	 */
	@Test
	public void browseByDrawerDrillInAndBack() throws Exception {
		GalleryTestSupport.logIn();
		PhotoInfo scenic = photo("IMG_3", "2024-06-07 07:08:09", 3, 3);
		scenic.beScenic = 1;
		GalleryActivity gallery = GalleryTestSupport.startGallery(photo("IMG_1", "2023-05-06 07:08:09", 1, 1),
				photo("IMG_2", "2024-05-06 07:08:09", 2, 2), scenic);
		assertEquals(0, top().viewType);
		assertEquals(Arrays.asList("2023", "2024"), top().photoPaths);
		assertEquals(Arrays.asList(1, 2), top().photoCounts);

		GalleryTestSupport.clickSet(gallery, 1);
		assertEquals(3, top().viewType);
		assertEquals(Arrays.asList(Arrays.asList(2), Arrays.asList(3)), top().groupHeaders);
		gallery.onBackPressed();
		GalleryTestSupport.runServices();
		assertEquals(0, top().viewType);
		assertEquals(Arrays.asList(Arrays.asList(1), Arrays.asList(2, 3)), top().groupHeaders);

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
}
