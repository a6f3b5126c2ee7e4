/*
 * Tests the contacts tab between two accounts, ANN and DAN, that share one test server started by
 * HubTabsTest. device() switches the account on the simulated device, openHub() opens
 * QMessageActivity, and run(new CredentialCheckTask()) refreshes the contact list from the server.
 * contactRow(hub, section, name) finds a row by section index and name. After acceptance the row
 * moves from section 1 to section 2, and the badge on tab 1 counts what is still pending.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.DAN;
import static ca.galdanex.camera.HubTabsTest.contactRow;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.id;
import static ca.galdanex.camera.HubTabsTest.openHub;
import static ca.galdanex.camera.HubTabsTest.run;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ca.galdanex.sync.CredentialCheckTask;

/**
 * The contacts tab's states between two accounts: an invitation that the invitee accepts, and a
 * bad address that is fixed and then invited; with the pending badge and the name filter.
 */
@RunWith(AppTestRunner.class)
public class ContactStatesTest {

	@Before
	public void setUp() throws Exception {
		// The server is held statically by HubTabsTest, so it is started before every test and
		// stopped after it.
		HubTabsTest.startServer();
	}

	@After
	public void tearDown() {
		HubTabsTest.stopServer();
	}

	static TextView badge(QMessageActivity hub) {
		// The badge lives in the custom view of action bar tab index 1.
		return hub.getActionBar().getTabAt(1).getCustomView().findViewById(R.id.contact_badge);
	}

	@Test
	public void acceptedInvitationMakesBothContacts() throws Exception {
		device(ANN);
		HubTabsTest.invite(openHub(), DAN, "Hello Dan");

		device(DAN);
		QMessageActivity hub = openHub();
		run(new CredentialCheckTask()); // GetContactList
		// One invitation from ANN is waiting, so the badge shows "1".
		assertEquals("1", badge(hub).getText().toString());
		Button accept = contactRow(hub, 1, ANN).findViewById(R.id.button1);
		assertEquals(hub.getString(R.string.Accept), accept.getText().toString());
		accept.performClick(); // PostConfirmationToCL
		// Idling lets the accept request reach the server before the server's state is checked.
		HubTabsTest.idle();
		assertTrue(server.state().isContact(id(ANN), id(DAN)));
		run(new CredentialCheckTask());
		assertNull(contactRow(hub, 1, ANN));
		assertNotNull(contactRow(hub, 2, ANN));
		// With nothing pending the badge is hidden (GONE), not shown as "0".
		assertEquals(View.GONE, badge(hub).getVisibility());

		// The inviter sees the new contact only after its own refresh.
		device(ANN);
		hub = openHub();
		run(new CredentialCheckTask());
		assertNotNull(contactRow(hub, 2, DAN));
	}

	@Test
	public void badAddressIsFixedThenInvitedAndTheFilterFindsIt() throws Exception {
		device(ANN);
		QMessageActivity hub = openHub();
		HubTabsTest.invite(hub, "dan.h-example", "Hello Dan");
		// The address the app does not accept stays in section 1 with a Fix button instead of an
		// invitation state.
		View row = contactRow(hub, 1, "dan.h-example");
		Button fix = row.findViewById(R.id.button1);
		assertEquals(hub.getString(R.string.Fix), fix.getText().toString());

		((EditText) row.findViewById(R.id.textview)).setText(DAN);
		fix.performClick(); // the corrected address goes out again
		HubTabsTest.idle();
		// Invitations on the server are keyed as inviter id, newline, invitee id.
		assertNotNull(server.state().invitations.get(id(ANN) + "\n" + id(DAN)));
		run(new CredentialCheckTask());
		assertEquals(hub.getString(R.string.Invited), ((Button) contactRow(hub, 1, DAN).findViewById(R.id.button1)).getText().toString());

		EditText filter = hub.findViewById(R.id.edit_text_search);
		// The filter acts on each text change without a server refresh: "zz" hides the row and
		// "DAN." brings it back.
		filter.setText("zz");
		assertNull(contactRow(hub, 1, DAN));
		filter.setText("DAN.");
		assertNotNull(contactRow(hub, 1, DAN));
	}
}
