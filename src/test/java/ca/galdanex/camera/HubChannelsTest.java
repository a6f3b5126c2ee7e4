/*
 * Checks that a text sent from the Team channel's chat reaches the replacement server, which is
 * started fresh for each test, and is counted on the hub's Team row. The test opens the hub on
 * Ann's device and taps the Team row. It builds the chat from the intent the hub started and sends
 * the text. It then reads the server's channel list, runs a refresh task and resumes the hub to
 * read the row's count.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.id;
import static ca.galdanex.camera.HubTabsTest.idle;
import static ca.galdanex.camera.HubTabsTest.openHub;
import static ca.galdanex.camera.HubTabsTest.run;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ca.galdanex.sync.QMessageRefreshTask;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** A message to the Team channel from its row on the conversations tab. */
@RunWith(AppTestRunner.class)
public class HubChannelsTest {

	@Before
	public void setUp() throws Exception {
		HubTabsTest.startServer();
	}

	@After
	public void tearDown() {
		HubTabsTest.stopServer();
	}

	/** It goes out through MessageCheckTask's post; fetched back, it is counted once on the Team row. */
	@Test
	public void teamMessageIsPostedToTheChannelAndCountedOnce() throws Exception {
		device(ANN);
		QMessageActivity hub = openHub();
		String team = hub.getString(R.string.Bicdroid_Team);
		android.view.View row = HubTabsTest.conversationRow(hub, team);
		ListView list = hub.findViewById(android.R.id.list);
		list.performItemClick(row, list.indexOfChild(row), 0);
		Intent open = shadowOf(hub).getNextStartedActivity();
		assertEquals(team, open.getStringExtra("VFNAME"));
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, open).setup().get();
		idle();
		((EditText) chat.findViewById(R.id.et_sendmessage2)).setText("Where is the backup?");
		chat.findViewById(R.id.btn_send2).performClick();
		idle();

		// The server state is read while holding its monitor, so the list's size and its entry are
		// read under one hold of the lock.
		synchronized (server.state()) {
			assertEquals(1, server.state().channel.size());
			// Each posted entry is an array: index 1 holds the sender's server id and index 2 the
			// text in Base64. The MIME decoder is used because it skips line breaks inside the
			// encoding.
			String[] posted = server.state().channel.get(0);
			assertEquals(id(ANN), posted[1]);
			assertEquals("Where is the backup?", new String(Base64.getMimeDecoder().decode(posted[2]), StandardCharsets.UTF_8));
		}
		run(new QMessageRefreshTask());
		// After pausing and resuming the hub's controller, the row is looked up again rather than
		// reusing the one tapped earlier.
		HubTabsTest.hubScreen.pause().resume(); // back to the hub
		idle();
		// One post and one refresh must give a count of 1, not a second count for the fetched copy
		// of the text sent from this device.
		assertEquals("Texts: 1", HubTabsTest.text(HubTabsTest.conversationRow(hub, team), R.id.chat_text_count));
	}
}
