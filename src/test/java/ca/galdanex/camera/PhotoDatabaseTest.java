package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.USER;
import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The grouping, album and search rules that PhotoDatabase applies to the gallery's queries. */
@RunWith(AppTestRunner.class)
public class PhotoDatabaseTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	private PhotoDatabase db;

	private static final ArrayList<String> NO_SEARCH = search("", "", "");

	private static ArrayList<String> search(String face, String location, String event) {
		return new ArrayList<String>(Arrays.asList(face, location, event));
	}

	/** Photos 1-5: 2023-05 (event 1), two in 2024-05 (event 2), two in 2024-06 (event 3, groups 3 and 4). */
	@Before
	public void fiveRegisteredPhotos() throws Exception {
		GalleryTestSupport.logIn();
		GalleryTestSupport.register(photo("A", "2023-05-06 07:08:09", 1, 1), photo("B", "2024-05-06 07:08:09", 2, 2),
				photo("C", "2024-05-06 09:08:09", 2, 2), photo("D", "2024-06-07 07:08:09", 3, 3),
				photo("E", "2024-06-07 09:08:09", 4, 3));
		db = PhotoDatabase.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Years, months and days in a row holding one event each count as one group; events, groups and
	 * photos count as they are; a year item narrows the count to that year.
	 */
	@Test
	public void groupingLevels() {
		PhotoItem all = new PhotoItem();
		assertEquals(2, db.countByType(USER, 0, NO_SEARCH, all));
		assertEquals(1, db.countByType(USER, 1, NO_SEARCH, all));
		assertEquals(3, db.countByType(USER, 3, NO_SEARCH, all));
		assertEquals(4, db.countByType(USER, 4, NO_SEARCH, all));
		assertEquals(5, db.countByType(USER, 7, NO_SEARCH, all));
		assertEquals(2, db.countByType(USER, 3, NO_SEARCH, new PhotoItem(2024, 0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE)));
		assertEquals(Arrays.asList(1, 2, 2), db.queryGroupsByType(USER, 3, all, NO_SEARCH, -1, 0).numImagePerGroup);
		assertEquals(Arrays.asList(1, 2, 1, 1), db.queryGroupsByType(USER, 4, all, NO_SEARCH, -1, 0).numImagePerGroup);
	}

	/** A photo joins an album once; an album item lists only its members; removal takes one out. */
	@Test
	public void albumMembership() {
		db.addAlbumToPhotos(USER, "Trip", new ArrayList<Integer>(Arrays.asList(1, 2)));
		db.addAlbumToPhotos(USER, "Trip", new ArrayList<Integer>(Arrays.asList(2, 3)));
		db.addAlbumToPhotos(USER, "Home", new ArrayList<Integer>(Arrays.asList(5)));
		assertEquals(Arrays.asList("Home", "Trip"), db.queryAlbumNames(USER));
		assertEquals(2, db.countByType(USER, 8, NO_SEARCH, new PhotoItem()));
		PhotoItem trip = new PhotoItem(0, 0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE, "Trip");
		assertEquals(3, db.countByType(USER, 7, NO_SEARCH, trip));

		// The gallery names the albums to leave as a "#"-terminated list.
		db.removeAlbumFromPhotos(USER, new ArrayList<Integer>(Arrays.asList(2)), "Trip#");
		assertEquals(2, db.countByType(USER, 7, NO_SEARCH, trip));
		assertEquals(Arrays.asList(1, 2), db.queryAlbums(USER).numImagePerGroup);
	}

	/** Face, location (GPS or typed) and event conditions combine as AND. */
	@Test
	public void searchConditions() {
		db.updateFaceData(USER, 1, 0, "Ann");
		db.updateFaceData(USER, 2, 0, "Ann");
		db.upsertLocations(USER, Arrays.asList(2, 3), "Paris", null, "Wedding");
		db.upsertLocations(USER, Arrays.asList(1), null, "Paris", null);
		PhotoItem all = new PhotoItem();
		assertEquals(2, db.countByType(USER, 7, search("Ann", "", ""), all));
		assertEquals(3, db.countByType(USER, 7, search("", "Paris", ""), all));
		assertEquals(2, db.countByType(USER, 7, search("", "", "Wedding"), all));
		assertEquals(2, db.countByType(USER, 7, search("Ann", "Paris", ""), all));
		assertEquals(1, db.countByType(USER, 7, search("Ann", "", "Wedding"), all));
		assertEquals(2, db.countByType(USER, 7, search("", "Paris", "Wedding"), all));
		assertEquals(1, db.countByType(USER, 7, search("Ann", "Paris", "Wedding"), all));
		assertEquals(0, db.countByType(USER, 7, search("Bob", "", ""), all));
	}
}
