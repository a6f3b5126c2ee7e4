package ca.galdanex.camera;

import static ca.galdanex.camera.GalleryTestSupport.USER;
import static ca.galdanex.camera.GalleryTestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import ca.galdanex.sync.SyncUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(AppTestRunner.class)
public class GalleryBackgroundTest {

	@After
	public void endProcess() throws Exception {
		GalleryTestSupport.endProcess();
	}


	/** A TCM file as TcmExtractTask leaves it: two ints, then 3x24x24 block means of the given value. */
	private static void tcm(String dir, String name, int value) throws Exception {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name + ".tcm")))) {
			out.writeInt(24);
			out.writeInt(24);
			byte[] means = new byte[3 * 24 * 24];
			Arrays.fill(means, (byte) value);
			out.write(means);
		}
	}

	private static ArrayList<String> column(String sql) {
		Cursor c = PhotoDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		ArrayList<String> values = new ArrayList<String>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		return values;
	}

	/**
	 * On start the gallery groups the camera photos whose TCM is extracted (two alike ones share a
	 * group), looks up the city of a photo's coordinates until the Geocoder knows it, and the info menu shows
	 * the hints and hides them again.
	 */
	@Test
	public void groupingAddressesAndHints() throws Exception {
		GalleryTestSupport.logIn();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String dir = SyncUtils.getPhotoDirectory(SyncUtils.getSecretHash(), USER);
		PhotoInfo[] camera = new PhotoInfo[3];
		for (int i = 0; i < 3; i++) {
			camera[i] = photo("CAM_" + i, "2024-05-06 07:08:0" + i, -1, -1);
			camera[i].photoPath = dir + "CAM_" + i + ".bdq";
			camera[i].photoId = i;
			camera[i].sourceMemo = "device";
			tcm(dir, "CAM_" + i, i < 2 ? 10 : 200);
		}
		GalleryTestSupport.register(camera);
		PhotoDatabase db = PhotoDatabase.getInstance(RuntimeEnvironment.getApplication());
		for (int i = 0; i < 3; i++) {
			db.updateExtractStatus((long) i, "device", 1, USER);
		}
		Timestamp now = new Timestamp(System.currentTimeMillis());
		db.insertPhoto(USER, 9, "GPS", dir + "GPS.bdq", 2, 0, 0, "0#", "", new LocatedRecord(new GeoLocation(43.65, -79.38)),
				now, now, 0.0, 0.0, 0.0, 0.0, 0, 0, "", "device", "-1", 5, -10, -10);
		GalleryActivity gallery = GalleryTestSupport.startGallery();
		GalleryTestSupport.runServices();
		assertEquals(Arrays.asList("1", "1", "3"), column("SELECT groupID FROM " + USER + " WHERE SourceMemo = 'device' AND autoID < 9 ORDER BY _id"));
		// Robolectric's Geocoder knows no address, so the city stays open and the lookup runs again a
		// minute later.
		assertEquals(Arrays.asList("CityToBeDetermined"), column("SELECT GPSLocation FROM " + USER + "PhotoLocation"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("UpdateGPSLocation", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.info));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(gallery.headerItems.isEmpty());
		TrackListPopup hint = (TrackListPopup) gallery.headerItems.get(0);
		assertTrue(hint.popup.isShowing());
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.info));
		assertTrue(gallery.headerItems.isEmpty());
		assertFalse(hint.popup.isShowing());
	}
}
