package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ca.galdanex.stubs.server.ReplacementServer;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.PendingTask;
import ca.galdanex.sync.QMessageRefreshTask;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

/**
 * The messaging hub's two tabs on the replacement server; also the setup that the other hub,
 * contact and invitation tests share: accounts signed up and confirmed, a logged-in device of one
 * of them, and the hub as the main screen opens it.
 */
@RunWith(AppTestRunner.class)
public class HubTabsTest {
	static final String ANN = "ann.h@example.com", DAN = "dan.h@example.com";
	static final String PASSWORD = "Pass2026";
	static ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		startServer();
	}

	@After
	public void tearDown() {
		stopServer();
	}

	/** The server with Ann and Dan signed up on the sign-up screen and confirmed. */
	static void startServer() throws Exception {
		CloudTestAccount.newDevice();
		server = new ReplacementServer();
		server.start();
		System.setProperty("galdanex.firstUrl", server.baseUrl());
		System.setProperty("galdanex.authUrl", server.baseUrl());
		ServerAccount.ownerProfile("Ann Owner");
		for (String email : new String[] {ANN, DAN}) {
			ServerAccountTest.signUp(email, PASSWORD); // also runs the AsyncTasks in line from now on
			HttpClientHelper.getPageText(server.state().lastMessageTo(email), "non");
		}
	}

	static void stopServer() {
		closeSocket();
		SyncUtils.currentActivity = null;
		WebSocketManager.activity = null;
		server.stop();
		CloudTestAccount.newDevice();
	}

	/** A fresh device of the account after the login and PIN screens and the sync the PIN starts. */
	static void device(String email) throws Exception {
		closeSocket();
		CloudTestAccount.newDevice();
		ServerAccountTest.logInOnScreen(email, PASSWORD);
		ServerAccount.enterPin(PinScreenTest.PIN);
	}

	/** Closes the sync socket of the device before, so that it syncs no other device's account. */
	static void closeSocket() {
		WebSocketManager.getInstance(CloudTestAccount.context()).disconnect();
		WebSocketManager.stopWatchdog();
		WebSocketManager.loginMode = 0;
		idle();
	}

	/** The account's id on the server (its EMAILID). */
	static String id(String email) {
		return server.state().find(email).email;
	}

	/** Runs a sync task as startSyncTasks does, through to its result on the main thread. */
	static void run(PendingTask task) throws Exception {
		task.execute().get();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hub as the main screen's QMessage item opens it. */
	static QMessageActivity openHub() {
		hubScreen = Robolectric.buildActivity(QMessageActivity.class).setup().visible();
		idle();
		return hubScreen.get();
	}

	/** The hub that openHub opened last. */
	static ActivityController<QMessageActivity> hubScreen;

	/** The row of the conversations tab with this name. */
	static View conversationRow(QMessageActivity hub, String name) {
		ListView list = hub.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.chat_contact_name)).getText().toString().equals(name))
				return list.getChildAt(i);
		return null;
	}

	/** The contacts tab's row of this address in the group, as the list makes it; null when it isn't there. */
	static View contactRow(QMessageActivity hub, int group, String address) {
		ExpandableListView list = hub.findViewById(R.id.contact_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(group); i++)
			if (address.equals(((HashMap<?, ?>) adapter.getChild(group, i)).get("USERNAME")))
				return adapter.getChildView(group, i, false, null, list);
		return null;
	}

	/** The dialog that the hub shows under this tag. */
	static Dialog dialog(QMessageActivity hub, String tag) {
		hub.getFragmentManager().executePendingTransactions();
		idle();
		return ((DialogFragment) hub.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	/** New contact, language, message and Done on the contacts tab, as a user goes through them. */
	static void invite(QMessageActivity hub, String address, String message) {
		hub.viewPager.setCurrentItem(1);
		idle();
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		Dialog contact = dialog(hub, "NewContact");
		((EditText) contact.findViewById(R.id.et_un)).setText(address);
		contact.findViewById(R.id.share_next).performClick();
		dialog(hub, "LangSelect").findViewById(R.id.lang_select_next).performClick();
		Dialog text = dialog(hub, "InviteMsgInput");
		((EditText) text.findViewById(R.id.invite_msg_inputbox)).setText(message);
		text.findViewById(R.id.invite_done).performClick();
		idle();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The conversations tab lists the News and Team channels first, with their text counts and an
	 * unread mark for a News item fetched from the server; the action button opens a new
	 * conversation on this tab and a new contact on the contacts tab.
	 */
	@Test
	public void conversationsTabListsTheChannelsAndTheActionFollowsTheTab() throws Exception {
		server.state().channel.add(new String[] {"900", "0",
				Base64.getEncoder().encodeToString("Welcome".getBytes(StandardCharsets.UTF_8)),
				String.valueOf(System.currentTimeMillis())});
		device(ANN);
		QMessageActivity hub = openHub();
		run(new QMessageRefreshTask());

		View news = conversationRow(hub, hub.getString(R.string.Bicdroid_News));
		assertEquals("Texts: 1", text(news, R.id.chat_text_count));
		assertEquals(Color.RED, ((TextView) news.findViewById(R.id.chat_contact_name)).getCurrentTextColor());
		assertEquals(View.GONE, news.findViewById(R.id.chat_settings_button).getVisibility());
		View team = conversationRow(hub, hub.getString(R.string.Bicdroid_Team));
		assertEquals("Texts: 0", text(team, R.id.chat_text_count));
		assertEquals(Color.BLACK, ((TextView) team.findViewById(R.id.chat_contact_name)).getCurrentTextColor());

		hub.viewPager.setCurrentItem(1);
		idle();
		assertEquals(hub.getString(R.string.Add_new_contact), shadowOf(hub).getOptionsMenu().findItem(R.id.new_contact).getTitle());
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		hub.getFragmentManager().executePendingTransactions();
		assertNotNull(hub.getFragmentManager().findFragmentByTag("NewContact"));

		hub.viewPager.setCurrentItem(0);
		idle();
		assertEquals(hub.getString(R.string.New_Conversation), shadowOf(hub).getOptionsMenu().findItem(R.id.new_contact).getTitle());
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		hub.getFragmentManager().executePendingTransactions();
		assertNotNull(hub.getFragmentManager().findFragmentByTag("NewConversation"));
	}
}
