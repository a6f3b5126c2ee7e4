/*
 * Robolectric tests that fake a connectivity change and check how the app reacts. network() swaps
 * the shadow ConnectivityManager's active network, sends CONNECTIVITY_ACTION and idles the main
 * looper, so the receiver has finished before any assertion. AsyncTasks go to one private
 * executor, and tearDown drains it before the next test opens its databases. The receiver keeps
 * static fields (activity, contactActivity, syncPending) that live across tests, so tearDown sets
 * them back after the executor is done. setUp gives each test a fresh signed-in account.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import ca.galdanex.receiver.ConnectionChangeReceiver;
import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.PhotoHandler;

/**
 * Network changes: down stops the uploads and connections, up restarts them once (or posts the keys
 * of an account whose keys are not on the server); the open conversation shows the state.
 */
@RunWith(AppTestRunner.class)
public class ConnectionChangeTest {

	/**
	 * One background thread for every AsyncTask the code under test starts, so tearDown can shut
	 * it down and wait for all of them together.
	 */
	private final ExecutorService tasks = Executors.newSingleThreadExecutor();

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		AppState.getInstance().setBm(false);
		PhotoHandler.galleryActivity = null; // no gallery is open
		// Sends AsyncTask work to the tasks executor instead of Robolectric's paused default, so
		// the sync work that network-up starts really runs.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void tearDown() throws InterruptedException {
		// the sync tasks that network up starts finish before the next test opens its databases
		tasks.shutdown();
		// Waits at most 30 seconds; the boolean result is not checked, so a task still running
		// after that is left as it is.
		tasks.awaitTermination(30, TimeUnit.SECONDS);
		// These statics belong to the receiver and not to one test, so they are set to fixed
		// values before the next test runs.
		ConnectionChangeReceiver.activity = null;
		ConnectionChangeReceiver.contactActivity = null;
		ConnectionChangeReceiver.syncPending = true;
		CloudTestAccount.newDevice();
	}

	static void network(boolean connected) {
		Context app = RuntimeEnvironment.getApplication();
		// Builds a Wi-Fi NetworkInfo whose detailed and coarse states both follow connected, with
		// subtype 0 and isAvailable true.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receiver's onReceive and anything it posts, so callers can assert right
		// after network() returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void downStopsUploadsAndUpRestartsThemAndPush() {
		CloudTestAccount.chooseSignedInCloud(CloudProvider.GoogleDrive, "drive");
		Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup();
		ContactMessageActivity2 chat = ChatTextTest.open();
		TextView names = chat.findViewById(R.id.btn_view_names);
		// The cloud service has to be running before the network drops, or the down step would
		// have nothing to stop.
		CloudUtils.createCloudService().connect(ConnectionChangeReceiver.activity);
		CloudTestAccount.waitFor(() -> CloudUtils.createCloudService().isRunning());
		// Clears the services started while the activities opened, so the down and up checks see
		// only those that the broadcasts start.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

		network(false);
		// Going down turns the names text red, stops the cloud service, leaves a sync pending and
		// starts no service.
		assertEquals(chat.getColor(R.color.red), names.getCurrentTextColor());
		assertFalse(CloudUtils.createCloudService().isRunning());
		assertTrue(ConnectionChangeReceiver.syncPending);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		network(true);
		assertEquals(chat.getColor(R.color.green), names.getCurrentTextColor());
		assertFalse(ConnectionChangeReceiver.syncPending);
		// getNextStartedService returns the first service started since the clear, and that has to
		// be PushService.
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// The cloud service restarts on the tasks executor, so the test polls for it instead of
		// asserting straight away.
		CloudTestAccount.waitFor(() -> CloudUtils.createCloudService().isRunning());
	}

	/** An account whose keys never reached the server (beta type) posts them when the network is back. */
	@Test
	public void upPostsTheKeysOfABetaAccount() throws Exception {
		ServerAccount account = new ServerAccount();
		// The finally block stops the account's server even when an assertion fails.
		try {
			PinScreenTest.setPin(account);
			AccountStore store = AccountStore.getInstance(RuntimeEnvironment.getApplication());
			// The code "0" marks the verification code as absent on the server, and the server's
			// betaHash is cleared, so network-up finds keys that still have to be posted.
			store.setVeriCodeExistOnServer(ServerAccount.USER, "0");
			account.server.state().find(ServerAccount.EMAIL).betaHash = null;
			// Clears earlier toasts, so the last toast that is read can only come from this post.
			ShadowToast.reset();

			network(false);
			network(true);
			// The user type turning full marks the end of the post; only after that are the
			// server's hash and the toast checked.
			ServerAccount.waitFor(() -> store.getUserType(ServerAccount.USER) == AccountStore.fullUserType);
			assertNotNull(account.server.state().find(ServerAccount.EMAIL).betaHash);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.VChasbeenset), ShadowToast.getTextOfLatestToast());
		} finally {
			PinScreenTest.stop(account);
		}
	}
}
