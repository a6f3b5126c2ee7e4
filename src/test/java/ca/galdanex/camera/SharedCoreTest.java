/*
 * Tests app building blocks without a server: AccountStore keeping a user's login,
 * verification-code status, user type and device terms; ActivityLockWatcher starting the code
 * check screen when a user returns to an activity; and NetworkState with GalleryActivity deciding
 * on connections under shadowed connectivity. Each test builds its own store through
 * storeWithUser, and logOut puts back the process-wide SyncUtils and AppState values the tests
 * change.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;


import ca.galdanex.sync.SyncUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SharedCoreTest {

	private static final String EMAIL = "me@mail.example";

	/**
	 * Runs after each test. SyncUtils.accountId and the AppState flags are static, so without this
	 * the accountId set in lockAsksForCodeOnceExpired and flag K turned off in connectivityStates
	 * would carry into the next test.
	 */
	@After
	public void logOut() {
		SyncUtils.accountId = null;
		AppState.getInstance().setBl(-1L);
		AppState.getInstance().setFlagBk(false);
		AppState.getInstance().setFlagK(true);
	}

	/**
	 * Stores one user "me" under EMAIL in the "Users" table. The loginStatus argument decides
	 * whether getLoggedInUsers reports the user: pending gives "", active gives the email.
	 */
	private static AccountStore storeWithUser(int loginStatus) {
		AccountStore store = new AccountStore(RuntimeEnvironment.getApplication());
		store.insertUser("Users", "me", "h1", EMAIL, "cookie", "0", loginStatus, 1, EMAIL, "h0", "pk", "ts", "1");
		return store;
	}

	/** A pending login is not logged in until updateLoginInfo; VC status, user type and terms are stored. */
	@Test
	public void accountStoreKeepsStatusValues() {
		AccountStore store = storeWithUser(AccountStore.LOGIN_STATUS_PENDING);
		// Index 1 of getLoggedInUsers holds the logged-in email; it stays empty while the login is
		// only pending.
		assertEquals("", store.getLoggedInUsers()[1]);
		assertEquals(AccountStore.VCODE_STATUS_DEFAULT, store.getVCodeStatus(EMAIL));
		assertEquals(AccountStore.betaUserType.intValue(), store.getUserType(EMAIL));

		store.updateLoginInfo(EMAIL, EMAIL, "h1", "cookie2", null, null, null);
		assertEquals(EMAIL, store.getLoggedInUsers()[1]);
		// After the update, index 11 still returns "pk" from the insert.
		assertEquals("pk", store.getLoggedInUsers()[11]);
		store.setVCodeStatus(EMAIL, AccountStore.VCODE_STATUS_SENT);
		assertEquals(AccountStore.VCODE_STATUS_SENT, store.getVCodeStatus(EMAIL));
		// An email with no record gets the default status, not an error.
		assertEquals(AccountStore.VCODE_STATUS_DEFAULT, store.getVCodeStatus("other@mail.example"));
		store.setVeriCodeExistOnServer(EMAIL, "1");
		// Marking the verification code as existing on the server turns the beta user type into
		// the full one.
		assertEquals(AccountStore.fullUserType.intValue(), store.getUserType(EMAIL));

		assertFalse(store.getDeviceAcceptedTerms());
		store.setDeviceAcceptedTerms(true);
		store.setClientUniqueID("device-1");
		assertTrue(store.getDeviceAcceptedTerms());
		assertEquals("device-1", store.getClientUniqueID());
	}

	/**
	 * The lock watcher asks for the code when a configured user comes back after the backoff
	 * interval or a power-key press, and not within the interval or after a mere pause.
	 */
	@Test
	public void lockAsksForCodeOnceExpired() throws InterruptedException {
		AccountStore store = storeWithUser(AccountStore.LOGIN_STATUS_ACTIVE);
		store.setPinQuarantined(EMAIL, "b0|b1|");
		store.setVCodeStatus(EMAIL, AccountStore.VCODE_STATUS_FAILED);
		AppState.getInstance().setEmailId(EMAIL);
		SyncUtils.accountId = "Code1";
		Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(ActivityLockWatcher.getInstance());

		ActivityController<KeyAwareActivity> controller = Robolectric.buildActivity(KeyAwareActivity.class).setup();
		KeyAwareActivity activity = controller.get();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With a frequency of 0, any time spent away counts as past the interval. The 5 ms sleep
		// makes sure some time passes between stop and restart.
		store.setVCRequireFrequency(0, EMAIL);
		controller.pause().stop();
		Thread.sleep(5);
		controller.restart().start().resume();
		Intent lock = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserCredentialSetAndCheckActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(UserCredentialSetAndCheckActivity.MODE_CHECK, lock.getIntExtra("PinMode", -1));

		// With a frequency of 5, an immediate stop and restart is still within the interval, so no
		// screen starts.
		store.setVCRequireFrequency(5, EMAIL);
		controller.pause().stop().restart().start().resume();
		assertNull(shadowOf(activity).getNextStartedActivity());

		KeyEvent power = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
		// A power-key press followed only by pause and resume starts nothing. The second press,
		// followed by a full stop and restart, does start the check screen.
		activity.onKeyDown(KeyEvent.KEYCODE_POWER, power);
		controller.pause().resume();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onKeyDown(KeyEvent.KEYCODE_POWER, power);
		controller.pause().stop().restart().start().resume();
		assertEquals(UserCredentialSetAndCheckActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	/** NetworkState maps the active network; the gallery allows mobile data, Wi-Fi when permitted, and warns without a connection. */
	@Test
	public void connectivityStates() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// No active network maps to NONE, and checkConnection returns false after showing the
		// no-connection toast.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals(NetworkState.NONE, NetworkState.getState(context));
		assertFalse(GalleryActivity.checkConnection(context));
		assertEquals(context.getString(R.string.noconnection), ShadowToast.getTextOfLatestToast());

		// A Wi-Fi network that is not connected still counts as NONE.
		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(NetworkState.NONE, NetworkState.getState(context));

		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		assertEquals(NetworkState.TYPE_WIFI, NetworkState.getState(context));
		assertTrue(GalleryActivity.checkConnection(context));
		// Turning flag K off makes checkConnection refuse Wi-Fi, while mobile data below still
		// passes. logOut sets the flag back to true.
		AppState.getInstance().setFlagK(false);
		assertFalse(GalleryActivity.checkConnection(context));

		shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		assertEquals(NetworkState.TYPE_MOBILE, NetworkState.getState(context));
		assertTrue(GalleryActivity.checkConnection(context));
	}

	/**
	 * Builds a NetworkInfo of the given type and subtype 0. Its detailed state, connected flag and
	 * state all agree with the connected argument.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
