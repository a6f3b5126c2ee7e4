package ca.galdanex.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import ca.galdanex.camera.request.RegisterNewPhotoRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Shared setup of the gallery tests: a logged-in user, photos registered through DBService, the service loop. */
final class GalleryTestSupport {

	static final String USER = "me";

	private GalleryTestSupport() {
	}

	/**
	 * Stores an active login and fills AppState as LoginTask does after a login, on a fresh start: no
	 * gallery pages yet and the photo store opened anew (statics outlive a test).
	 */
	static void logIn() {
		Application app = RuntimeEnvironment.getApplication();
		clearPages();
		new PhotoDatabase(app);
		AccountStore store = AccountStore.getInstance(app);
		store.insertUser("Users", USER, "h1", "me@mail.example", "cookie", "0", AccountStore.LOGIN_STATUS_ACTIVE, 1,
				"me@mail.example", "h0", "pk", "ts", "1");
		AppState session = AppState.getInstance();
		session.setEmailId("me@mail.example");
		session.setLoginEmail("me@mail.example");
		session.setLoginHashedPassword("h1");
		session.setNormalHashedPassword("h0");
		session.setUserName(USER);
		session.setAb("pk");
		session.setAl("ts");
		session.setAk("device-unique-id");
	}

	/** Empties the gallery's page stacks, which outlive a test. */
	static void clearPages() {
		for (int mode = 0; mode < AppState.stacks.size(); mode++) {
			AppState.getInstance().setSortMode(mode);
			AppState.back2Top();
		}
		AppState.getInstance().setSortMode(0);
	}

	/**
	 * Ends the "process" after a test: AppInitializer stays registered in the LocalBroadcastManager
	 * singleton, which outlives the test and would otherwise answer the next test's DBService
	 * broadcasts.
	 */
	static void endProcess() throws Exception {
		Field field = AppInitializer.class.getDeclaredField("instance");
		field.setAccessible(true);
		AppInitializer receiver = (AppInitializer) field.get(null);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
			field.set(null, null);
		}
	}

	/** Writes a JPEG and returns its PhotoInfo, a gallery (type 2) photo of the given date, group and event. */
	static PhotoInfo photo(String name, String takenTime, int groupId, int weakGroupId) throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
		dir.mkdirs();
		File jpg = new File(dir, name + ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		PhotoInfo info = new PhotoInfo();
		info.photoName = jpg.getName();
		info.photoPath = jpg.getPath();
		info.takenTime = takenTime;
		info.accessTime = takenTime;
		info.groupId = groupId;
		info.weakGroupId = weakGroupId;
		info.photoId = -1;
		info.beScenic = 0;
		info.faceExist = 0;
		info.location = "####";
		info.photoType = 2;
		info.syncStatus = 0;
		info.thumbDlStatus = 0;
		return info;
	}

	/** Encrypts the photo's JPEG to .pdp with the photo key, as the gallery stores private photos. */
	static PhotoInfo encrypted(PhotoInfo info) {
		String prefix = info.photoPath.substring(0, info.photoPath.lastIndexOf("."));
		GalleryActivity.NativePhotoEncryptTofile(prefix, AppState.getInstance().buildKey().substring(0, 16));
		new File(info.photoPath).delete();
		info.photoPath = prefix + ".pdp";
		info.photoName = new File(info.photoPath).getName();
		return info;
	}

	/** Registers the photos through RegisterNewPhotoRequest and lets DBService answer. */
	static void register(PhotoInfo... infos) {
		ArrayList<PhotoInfo> list = new ArrayList<PhotoInfo>();
		for (PhotoInfo info : infos) {
			list.add(info);
		}
		new RegisterNewPhotoRequest(RuntimeEnvironment.getApplication(), list).send();
		runServices();
	}

	/** Registers the photos and starts the gallery as the main screen does (after logIn), with its first lists loaded. */
	static GalleryActivity startGallery(PhotoInfo... infos) {
		register(infos);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		runServices();
		return gallery;
	}

	/** The page on top of the current mode's navigation stack. */
	static PageItem top() {
		return (PageItem) AppState.getPageStack().peek();
	}

	/** Clicks the grid cell of the given set of the top page, and lets the requests it sends run. */
	static void clickSet(GalleryActivity gallery, int set) {
		for (int position = 0; position < gallery.getPhotoAdapter().getCount(); position++) {
			if (gallery.getPhotoAdapter().getSetIndex(position) == set) {
				gallery.getGridView().performItemClick(null, position, position);
				runServices();
				return;
			}
		}
		throw new AssertionError("no cell for set " + set);
	}

	/**
	 * Starts the selection as a user does once the lock screen has let them in (its result 5 turns
	 * selecting on), from the menu's select item, and checks the given sets.
	 */
	static void select(GalleryActivity gallery, int... sets) {
		gallery.onActivityResult(5, Activity.RESULT_OK, null);
		runServices();
		gallery.onOptionsItemSelected(new RoboMenuItem(R.id.selectItem));
		for (int set : sets) {
			check(gallery, set);
		}
	}

	/** Checks the grid cell of the given set in the selection mode. */
	static void check(GalleryActivity gallery, int set) {
		for (int position = 0; position < gallery.getPhotoAdapter().getCount(); position++) {
			if (gallery.getPhotoAdapter().getSetIndex(position) == set) {
				gallery.getGridView().setItemChecked(position, true);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no cell for set " + set);
	}

	/** Runs every DBService intent the app has started and delivers the broadcasts, until none is left. */
	static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (DBService.class.getName().equals(intent.getComponent().getClassName())) {
				Robolectric.buildIntentService(DBService.class, intent).create().handleIntent();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
