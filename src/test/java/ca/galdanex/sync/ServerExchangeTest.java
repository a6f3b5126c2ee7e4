package ca.galdanex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.AppTestRunner;
import ca.galdanex.camera.HttpClientHelper;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.MainActivity;
import ca.galdanex.camera.ServerAccount;
import ca.galdanex.camera.ServerAccountTest;
import ca.galdanex.stubs.server.ReplacementServer;

/**
 * Two accounts on the replacement server, each on a fresh device logged in through the login
 * screen with its keys made and posted as the PIN screen does: an invitation, its acceptance, and
 * a share from one to the other over the sync socket.
 */
@RunWith(AppTestRunner.class)
public class ServerExchangeTest {
	static final String ANN = "ann.b@example.com", DAN = "dan.c@example.com", PASSWORD = "Pass2026";
	ReplacementServer server;
	WebSocketManager annSocket;

	@Before
	public void setUp() throws Exception {
		server = startWithTwoAccounts();
	}

	@After
	public void tearDown() {
		stop(server, annSocket);
	}

	/** A fresh device and the replacement server with Ann and Dan signed up and confirmed. */
	static ReplacementServer startWithTwoAccounts() throws Exception {
		CloudTestAccount.newDevice();
		ReplacementServer server = new ReplacementServer();
		server.start();
		System.setProperty("galdanex.firstUrl", server.baseUrl());
		System.setProperty("galdanex.authUrl", server.baseUrl());
		for (String email : new String[] {ANN, DAN}) {
			ServerAccountTest.signUp(email, PASSWORD);
			HttpClientHelper.getPageText(server.state().lastMessageTo(email), "non");
		}
		return server;
	}

	/** Closes the sockets, stops the server and clears the device. */
	static void stop(ReplacementServer server, WebSocketManager annSocket) {
		for (WebSocketManager m : new WebSocketManager[] {WebSocketManager.instance, annSocket})
			if (m != null && m.socket != null)
				m.socket.close();
		WebSocketManager.stopWatchdog();
		WebSocketManager.instance = null;
		WebSocketManager.loginMode = 0;
		SyncUtils.currentActivity = null;
		WebSocketManager.activity = null;
		WebSocketManager.contactActivity = null;
		server.stop();
		CloudTestAccount.newDevice();
	}

	/** A fresh device of the account, logged in, with its PIN's keys and their beta string on the server. */
	static void device(String email) throws Exception {
		CloudTestAccount.newDevice();
		new TicketDatabase(CloudTestAccount.context()).getWritableDatabase().delete("TICKETTABLE", null, null);
		ServerAccountTest.logInOnScreen(email, PASSWORD);
		SyncUtils.appContext = CloudTestAccount.context();
		SyncUtils.accountId = "Pin2026ab";
		SyncUtils.loadKeys();
		new BetaKeyUpdateTask().runTask();
	}

	/** The notification the app shows under the id, or null. */
	static Notification notification(int id) {
		return shadowOf((NotificationManager) CloudTestAccount.context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static int userType(String loginEmail) {
		Cursor c = DatabaseHelper.getInstance(CloudTestAccount.context()).getReadableDatabase()
				.rawQuery("SELECT USERTYPE FROM USERTABLE WHERE LOGINEMAIL=?", new String[] {loginEmail});
		int type = c.moveToFirst() ? c.getInt(0) : -1;
		c.close();
		return type;
	}

	@Test
	public void invitationIsSeenByTheInviteeAndItsAcceptanceMakesThemContacts() throws Exception {
		device(ANN);
		DatabaseHelper.getInstance(CloudTestAccount.context()).upsertUserWithType(DAN, DAN, null, 3);
		DatabaseHelper.getInstance(CloudTestAccount.context()).upsertUserWithType("eve@example.com", "eve@example.com", null, 3);
		new MessageListWithErrorTask().runTask();
		assertEquals(2, userType(DAN)); // the server took the invitation of a user it knows
		assertEquals(3, userType("eve@example.com")); // an unknown email is only mailed to join
		assertTrue(server.state().lastMessageTo("eve@example.com") != null);

		device(DAN);
		new CredentialCheckTask().runTask();
		assertEquals(1, userType(ANN)); // invited by Ann
		assertNotNull(notification(0)); // the contact notification of the friend request
		DatabaseHelper.getInstance(CloudTestAccount.context()).updateUserType(ANN, 4); // Dan accepts
		new MessageListTask().runTask();
		assertEquals(0, userType(ANN));
		new CredentialCheckTask().runTask();
		assertEquals(0, userType(ANN));

		device(ANN);
		new CredentialCheckTask().runTask();
		assertEquals(0, userType(DAN));
		assertEquals("ann_b_example_com", AppState.getInstance().getEmailId());
	}

	@Test
	public void shareSentOverOneSocketIsDeliveredOverTheRecipientsSyncSocket() throws Exception {
		String ann = "ann_b_example_com", dan = "dan_c_example_com";
		// Ann writes to Dan as the chat does, on a socket of her own (the password socket, which
		// leaves shares to the sync socket of this process).
		device(ANN);
		DatabaseHelper db = DatabaseHelper.getInstance(CloudTestAccount.context());
		ArrayList<String> to = new ArrayList<String>(Arrays.asList(dan));
		String vf = DatabaseHelper.buildHashedName(ann, to, 0);
		db.shareVfWithRecipients(ann, vf, 0, "Dan", 0, "", to, new ArrayList<String>(Arrays.asList("#33B5E5")),
				new ArrayList<String>(), -1, -1L);
		db.insertContent(-1, vf, ann, "hello", "-1", "", 2, "2026-12-15 12:00:00", ann, 0, new CountSizePair(-1, -1L), 0,
				AppState.getInstance().buildKey(), db.nextLocalId(null), new ArrayList<String>());
		String share = Syntax.serializeArrayList(MessageBuilder.createShare(db, vf, ann).toList(WebSocketManager.contentTemplate), ";");
		WebSocketManager.loginMode = 1; // as PushLinkUpdateTask connects, with the link the server gives
		WebSocketManager.getInstance(CloudTestAccount.context()).connect(SyncUtils.getPushLink(0), null, "0",
				LoginActivity.hashCredentialsSalted(AppState.getInstance().getNormalHashedPassword(), AppState.getInstance().getLoginHashedPassword()));
		ServerAccount.waitFor(() -> WebSocketManager.getInstance(CloudTestAccount.context()).isConnected());
		annSocket = WebSocketManager.instance;
		WebSocketManager.instance = null;
		WebSocketManager.loginMode = 0; // Dan's, also for a reconnect while his device logs in

		device(DAN);
		new LocalDataCenterTask().runTask();
		ServerAccount.waitFor(() -> WebSocketManager.getInstance(CloudTestAccount.context()).isConnected());
		annSocket.send(share);
		ServerAccount.waitFor(() -> DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(CloudTestAccount.context())
				.getReadableDatabase(), "QCONTENTTABLE", "CONTENTOWNER=?", new String[] {ann}) > 0);

		Cursor c = DatabaseHelper.getInstance(CloudTestAccount.context()).getReadableDatabase()
				.rawQuery("SELECT QCONTENTAUTOID, QSHARESTATUS, VFNAME, QCONTENTNAME FROM QCONTENTTABLE WHERE CONTENTOWNER=?", new String[] {ann});
		assertTrue(c.moveToFirst());
		assertEquals(server.state().contents.values().iterator().next().autoId, c.getLong(0)); // given by the server
		assertEquals(2, c.getInt(1));
		assertEquals(vf, c.getString(2));
		assertEquals("hello", c.getString(3));
		c.close();
		// and tells of it in the message notification, which opens the main screen
		Notification message = notification(2);
		assertEquals(ann, shadowOf(message).getContentTitle());
		assertEquals(MainActivity.class.getName(), shadowOf(message.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
