/*
 * Tests the new-conversation dialog that the hub's action button opens on the conversations tab.
 * setUp adds Ann and Dan as contacts directly in the server's state, then logs in Dan's device and
 * then Ann's, so Ann's is the device in use. The tests filter the dialog's contact list, pick Dan
 * and press Done. They then check the chat intent, the conversation made on the server and its new
 * row. Through ShadowPausedAsyncTask's executor, the sync that Done starts is held in a list or
 * dropped, to show that the chat opens without waiting for it.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.DAN;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.dialog;
import static ca.galdanex.camera.HubTabsTest.id;
import static ca.galdanex.camera.HubTabsTest.openHub;
import static ca.galdanex.camera.HubTabsTest.run;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ca.galdanex.stubs.server.ServerState;
import ca.galdanex.sync.CredentialCheckTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A new conversation from the conversations tab's action button, with a contact on the server. */
@RunWith(AppTestRunner.class)
public class HubNewConversationTest {

	@Before
	public void setUp() throws Exception {
		HubTabsTest.startServer();
		synchronized (server.state()) {
			// A contact pair is stored as the two ids joined by a newline, the same key shape the
			// server uses for invitations.
			server.state().contacts.add(id(ANN) + "\n" + id(DAN));
		}
		device(DAN); // Dan's device posts his public key
		device(ANN);
	}

	@After
	public void tearDown() {
		HubTabsTest.stopServer();
	}

	/** The dialog lists the contacts through its filter; Done shares the conversation, opens it and lists it. */
	@Test
	public void doneSharesTheConversationWithTheChosenContactAndOpensIt() throws Exception {
		QMessageActivity hub = openHub();
		run(new CredentialCheckTask()); // Dan is a contact
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		Dialog pick = dialog(hub, "NewConversation");
		ListView friends = pick.findViewById(R.id.accountList);
		EditText filter = pick.findViewById(R.id.edit_text_search);
		filter.setText("zz");
		assertEquals(0, friends.getAdapter().getCount());
		// "zz" empties the list and uppercase "DAN" keeps Dan's single row, so the filter's match
		// does not depend on case.
		filter.setText("DAN");
		assertEquals(1, friends.getAdapter().getCount());
		friends.getAdapter().getView(0, null, friends).performClick();
		// The sync that Done starts runs in the background, after the conversation has opened.
		List<Runnable> background = new ArrayList<Runnable>();
		// Tasks handed to the executor are queued instead of run, so the chat intent is checked
		// before anything the sync does.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		pick.findViewById(R.id.share_next).performClick();
		Intent opened = shadowOf(hub).getNextStartedActivity();
		assertEquals(ContactMessageActivity2.class.getName(), opened.getComponent().getClassName());
		assertTrue(Arrays.asList(opened.getStringArrayExtra("RECIPIENT")).contains(id(DAN)));

		// Tasks are run in line again for whatever the held tasks start, and only then are the
		// held ones run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		background.forEach(Runnable::run);
		HubTabsTest.idle();
		boolean shared = false;
		for (ServerState.Vf vf : server.state().vfs.values())
			shared |= vf.name.equals(opened.getStringExtra("VFNAME")) && vf.members.containsKey(id(DAN));
		assertTrue(shared);
		View row = HubTabsTest.conversationRow(hub, opened.getStringExtra("DISPLAYNAME"));
		assertEquals("Texts: 0", HubTabsTest.text(row, R.id.chat_text_count));
		// The new conversation shows no texts yet and, unlike the News row, a visible settings
		// button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.chat_settings_button).getVisibility());
		// A tap on the listed conversation opens it again, with the same members and colours.
		ListView list = hub.findViewById(android.R.id.list);
		list.performItemClick(row, list.getPositionForView(row), 0);
		Intent tapped = shadowOf(hub).getNextStartedActivity();
		assertEquals(opened.getStringExtra("VFNAME"), tapped.getStringExtra("VFNAME"));
		// Both the member ids and their colours must match in the same order, since list equality
		// compares element by element.
		for (String members : new String[] {"RECIPIENT", "RECIPIENTCOLOR"})
			assertEquals(Arrays.asList(opened.getStringArrayExtra(members)), Arrays.asList(tapped.getStringArrayExtra(members)));
	}

	@Test
	public void doneOpensTheNewConversationAfterTheHubIsRecreated() throws Exception {
		openHub();
		run(new CredentialCheckTask()); // Dan is a contact
		// The hub is recreated before the dialog opens, so the dialog and its Done act on the new
		// activity instance.
		HubTabsTest.hubScreen.recreate();
		QMessageActivity hub = HubTabsTest.hubScreen.get();
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		Dialog pick = dialog(hub, "NewConversation");
		ListView friends = pick.findViewById(R.id.accountList);
		friends.getAdapter().getView(0, null, friends).performClick();
		// The task is swallowed, so Done never gets a sync result; the recreated hub must still
		// start the chat.
		ShadowPausedAsyncTask.overrideExecutor(sync -> {}); // the sync that Done starts is still running
		pick.findViewById(R.id.share_next).performClick();
		Intent opened = shadowOf(hub).getNextStartedActivity();
		assertEquals(ContactMessageActivity2.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void addFriendsSwitchesToTheContactsTab() {
		QMessageActivity hub = openHub();
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		dialog(hub, "NewConversation").findViewById(R.id.share_add_friends).performClick();
		// Index 1 is the contacts tab; Add Friends moves there and opens that tab's new-contact
		// dialog.
		assertEquals(1, hub.viewPager.getCurrentItem());
		assertNotNull(dialog(hub, "NewContact"));
	}
}
