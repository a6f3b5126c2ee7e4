package ca.galdanex.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ca.galdanex.receiver.ConnectionChangeReceiver;
import ca.galdanex.stubs.server.ReplacementServer;
import ca.galdanex.stubs.server.ServerState;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared setup for tests that need a logged-in account: the replacement server with a confirmed
 * account on it (registered with the hashes RegisterAccountTask sends), and a login through the real
 * LoginActivity. stop() also clears the device, so nothing outlives the test.
 */
public class ServerAccount {
	public static final String EMAIL = "bob@example.com";
	public static final String PASSWORD = "Secret2026";
	/** The account's id on the server (EMAILID), which registration makes from the address. */
	public static final String USER = "bob_example_com";

	public final ReplacementServer server = new ReplacementServer();
	final ExecutorService tasks = Executors.newSingleThreadExecutor();

	/** Starts the server with the account registered and confirmed, on a fresh device. */
	public ServerAccount() throws Exception {
		CloudTestAccount.newDevice();
		AppState.getInstance().setBm(false); // process-wide: the app is not running yet
		// AsyncTasks run one after another as on a device, on a thread of this test's own, so
		// tasks still busy from an earlier test cannot hold them up.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		server.start();
		System.setProperty("galdanex.firstUrl", server.baseUrl());
		System.setProperty("galdanex.authUrl", server.baseUrl());
		ServerState.Account a = new ServerState.Account();
		a.email = a.username = USER;
		a.loginEmail = EMAIL;
		a.name = "Bob";
		a.language = "en_US";
		String hashed = LoginActivity.hashPassword(PASSWORD);
		a.normal = a.normal0 = hashed;
		a.h12 = LoginActivity.hashCredentialsSalted(hashed, LoginActivity.hashCredentials(hashed, PASSWORD));
		a.alphaLambda = "alpha";
		a.registered = "2026-01-01";
		a.confirmed = true;
		synchronized (server.state()) {
			server.state().accounts.put(EMAIL, a);
		}
		ownerProfile("Bob Owner");
	}

	/** The device owner's profile, with this display name. */
	public static void ownerProfile(String name) {
		if (RuntimeEnvironment.getApplication().getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY) == null)
			Robolectric.buildContentProvider(OwnerProfile.class).create(ContactsContract.AUTHORITY);
		OwnerProfile.name = name;
	}

	/** The device's contacts provider, as far as the app reads it: the owner's profile name. */
	public static class OwnerProfile extends ContentProvider {
		public static String name;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Profile.DISPLAY_NAME });
			cursor.addRow(new Object[] { name });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types the account into a new login screen, taps Login and waits until the screen closes. */
	public LoginActivity logIn() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		return logIn(login.get());
	}

	/** The same on a login screen already in front. */
	public LoginActivity logIn(LoginActivity activity) {
		((EditText) activity.findViewById(R.id.et_un)).setText(EMAIL);
		EditText password = (EditText) activity.findViewById(R.id.et_pw);
		password.requestFocus();
		shadowOf(activity).setCurrentFocus(password);
		password.setText(PASSWORD);
		activity.findViewById(R.id.btn_Login).performClick();
		waitFor(activity::isFinishing);
		return activity;
	}

	/** Runs the main looper (with its delayed posts) until the condition holds, for at most 30 s. */
	public static void waitFor(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Sets the PIN (or checks it, when the account has one) on the PIN screen that the main screen
	 * opens after a login, puts the selfie off, and waits until the sync that the PIN starts has
	 * stored the key of the account's own folder.
	 */
	public static void enterPin(String pin) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		UserCredentialSetAndCheckActivity screen = Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, intent).setup().get();
		PinScreenTest.enterPin(screen, pin);
		if (screen.selfieDialog != null && screen.selfieDialog.isShowing())
			screen.selfieDialog.findViewById(R.id.selfie_later_button).performClick();
		waitFor(screen::isFinishing);
		waitFor(() -> DatabaseHelper.hasAesKey(main, SyncUtils.getSecretHash(), AppState.getInstance().getUserName()));
	}

	/** Stops the push connection and the server and clears the device. */
	public void stop() {
		offline();
		CloudTestAccount.newDevice();
	}

	/** Lets the tasks end, then stops the sockets and the server; the device keeps its data. */
	public void offline() {
		PushService.disconnect();
		PushService.pushConnection = null;
		UserDatabaseHelper.instance = null;
		ConnectionChangeReceiver.activity = null;
		ConnectionChangeReceiver.syncPending = true;
		SyncUtils.mainActivity = null;
		SyncUtils.currentActivity = null;
		tasks.shutdown(); // tasks still running finish before the next test's fresh databases
		try {
			tasks.awaitTermination(30, java.util.concurrent.TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		CloudTestAccount.closeSocket();
		server.stop();
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	/** The intent that the launcher sends. */
	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("ca.galdanex.camera", MainActivity.class.getName());
	}
}
