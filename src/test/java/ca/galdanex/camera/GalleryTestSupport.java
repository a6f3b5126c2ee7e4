package ca.galdanex.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import ca.galdanex.camera.request.RegisterNewPhotoRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
		for (int mode = 0; mode < AppState.stacks.size(); mode++) {
			AppState.getInstance().setAh(mode);
			AppState.back2Top();
		}
		AppState.getInstance().setAh(0);
		new PhotoDatabase(app);
		AccountStore store = AccountStore.getInstance(app);
		store.insertUser("Users", USER, "h1", "me@mail.example", "cookie", "0", AccountStore.LOGIN_STATUS_ACTIVE, 1,
				"me@mail.example", "h0", "pk", "ts", "1");
		AppState session = AppState.getInstance();
		session.setAq("me@mail.example");
		session.setBi("me@mail.example");
		session.setAt("h1");
		session.setAs("h0");
		session.setAr(USER);
		session.setAb("pk");
		session.setAl("ts");
		session.setAk("device-unique-id");
	}

	/** Writes a JPEG and returns its PhotoInfo, a private (type 1) photo of the given date, group and event. */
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
		info.photoType = 1;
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
