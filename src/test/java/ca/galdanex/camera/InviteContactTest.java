/*
 * Ann's device opens the hub, and HubTabsTest.invite sends Dan an invitation carrying a message.
 * The test reads the stub server's invitations map under Ann's id, a newline and Dan's id, then
 * decodes the MIME Base64 value and looks for the message. Dan's row on tab 1 must show a disabled
 * Invited button.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.DAN;
import static ca.galdanex.camera.HubTabsTest.contactRow;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.id;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Inviting a contact by address from the contacts tab's action button, between two accounts. */
@RunWith(AppTestRunner.class)
public class InviteContactTest {

	@Before
	public void setUp() throws Exception {
		// A fresh stub server per test, stopped in tearDown.
		HubTabsTest.startServer();
	}

	@After
	public void tearDown() {
		HubTabsTest.stopServer();
	}

	/** The invitation with its message reaches the server for Dan, and Ann's tab shows him invited. */
	@Test
	public void invitationByEmailReachesTheInviteeAndShowsAsInvited() throws Exception {
		device(ANN);
		QMessageActivity hub = HubTabsTest.openHub();
		HubTabsTest.invite(hub, DAN, "Hello Dan");

		String sent = server.state().invitations.get(id(ANN) + "\n" + id(DAN));
		assertTrue(new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8).contains("Hello Dan"));
		View row = contactRow(hub, 1, DAN);
		Button state = row.findViewById(R.id.button1);
		assertEquals(hub.getString(R.string.Invited), state.getText().toString());
		// Disabled, the row's button cannot send the same invitation again.
		assertFalse(state.isEnabled());
	}
}
