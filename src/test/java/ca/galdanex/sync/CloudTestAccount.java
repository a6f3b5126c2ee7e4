package ca.galdanex.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxAuthActivity;

import ca.galdanex.camera.AccountStore;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.CloudInterfaceDialog;
import ca.galdanex.camera.NotificationHelper;
import ca.galdanex.camera.PhotoDatabase;
import ca.galdanex.camera.ServerAccount;
import ca.galdanex.stubs.server.ServerState;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared setup for the note and cloud tests: one account's device in the state a login, the PIN
 * check and the first server sync leave it (AccountStore row, AppState, keys, the account's note
 * key), with the stand-in cloud folder under the test's own directory.
 */
public class CloudTestAccount {
	/** The account's EmailID in the account store: the first email, which the server gives as its id. */
	public static final String EMAIL = ServerAccount.USER;
	static final String PIN = "Pin2026ab";
	/** The server's data of the account since newAccount. */
	static ServerState server;

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stand-in clouds' folder, one for the run, emptied for each new account. */
	static final File CLOUD = new File(System.getProperty("java.io.tmpdir"), "galdanex-cloud-" + ProcessHandle.current().pid());

	static {
		System.setProperty("dropbox.sync.root", new File(CLOUD, "dropbox").getPath());
		System.setProperty("live.sdk.root", new File(CLOUD, "live").getPath());
	}

	/** A new account: its first device, and nothing in the cloud. */
	public static void newAccount() {
		deleteTree(CLOUD);
		server = null;
		newDevice();
	}

	/**
	 * A fresh device of the account: no singletons, databases or files left from before. Also run
	 * after each test, so that none of them outlives it.
	 */
	public static void newDevice() {
		if (CloudUtils.createCloudService() != null)
			CloudUtils.createCloudService().stop();
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, AccountStore.class, AppState.class,
				PhotoDatabase.class, TextCache.class, RecordStore.class, CloudInterfaceDialog.class, NotificationHelper.class,
				DropboxStorage.class, DriveStorage.class, OneDriveCloud.class, KuaiPanStorage.class, KanboxStorage.class })
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers()))
					set(f, null);
		CloudUtils.currentCloud = CloudProvider.NONE;
		WebSocketManager.disabled = false;
		DropboxStorage.accountManager = null;
		FileType.TEXT.setCustomPath("");
		FileType.PHOTO.setCustomPath("");
		SyncUtils.clearKeys();
		AppState.getInstance().setLoginEmail(""); // process-wide: no login name kept from before
		for (String db : new String[] { "QDataBase", "UserDatabase", "PhotoDatabase" })
			context().deleteDatabase(db);
		deleteTree(new File(Environment.getExternalStorageDirectory(), "BICDroidFolder"));
	}

	/**
	 * A fresh device of the account after the login screen, the PIN screen and the first sync (the
	 * account's own folder and its note key, from the replacement server, which keeps them for the
	 * account's next device); then the device is offline. The profile holds the name and the selfie.
	 */
	public static void signIn() {
		ServerAccount account;
		try {
			account = new ServerAccount();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			if (server != null) { // the account's next device
				account.server.state().accounts.putAll(server.accounts);
				account.server.state().vfs.putAll(server.vfs);
			}
			server = account.server.state();
			account.logIn();
			ServerAccount.enterPin(PIN);
		} finally {
			account.offline();
		}
		Context context = context();
		SyncUtils.appContext = context;
		BackupUtil.context = context;
		PhotoHandler.context = context;
		AccountStore store = AccountStore.getInstance(context);
		store.setProfileDisplayName(EMAIL, "Ann");
		store.setProfilePhoto(EMAIL, new File(context.getFilesDir(), "selfie").getPath(), 1);
	}

	/**
	 * Closes the device's sync socket, which stays shut until the next device; when it was open,
	 * waits until the app has seen it close.
	 */
	public static void closeSocket() {
		WebSocketManager.disabled = true;
		WebSocketManager m = WebSocketManager.instance;
		try {
			if (m != null && m.socket != null && m.socket.isOpen())
				m.socket.closeBlocking();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (m != null)
			m.disconnect();
		WebSocketManager.stopWatchdog();
	}

	/**
	 * Stores the account's choice of cloud and signs in to it through the stand-in sign-in screen,
	 * as after the first connect; the caller connects.
	 */
	public static void chooseSignedInCloud(CloudProvider provider, String appKey) {
		AccountStore.getInstance(context()).setThirdPartyCloudName(EMAIL, provider.getLabel());
		CloudUtils.currentCloud = provider;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DbxAccountManager.getInstance(context(), appKey, appKey).startLink(activity, 0);
		Robolectric.buildActivity(DbxAuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	/** Runs the main looper (with its delayed posts) until the condition holds, for at most 40 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 40000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}

	private static void set(Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(null, value);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
