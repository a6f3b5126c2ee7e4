/*
 * Drives the hub's contact discovery dialog through Robolectric's Bluetooth shadows. A scan result
 * is made by broadcasting ACTION_FOUND with a shadow device whose name carries a session and an
 * account id. The dialog is expected to list only devices named that way, once each. Ticking a row
 * and pressing Done puts an invitation on the replacement server. A second device then opens that
 * invitation and accepts it on its contacts tab. tearDown turns Bluetooth support back on after
 * the test that turns it off.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.DAN;
import static ca.galdanex.camera.HubTabsTest.PASSWORD;
import static ca.galdanex.camera.HubTabsTest.contactRow;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.id;
import static ca.galdanex.camera.HubTabsTest.idle;
import static ca.galdanex.camera.HubTabsTest.openHub;
import static ca.galdanex.camera.HubTabsTest.run;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ca.galdanex.sync.CredentialCheckTask;

import java.util.Collections;

/** Nearby contacts over Bluetooth (Robolectric's Bluetooth shadows are the radio). */
@RunWith(AppTestRunner.class)
public class HubNearbyTest {

	@Before
	public void setUp() throws Exception {
		HubTabsTest.startServer();
	}

	@After
	public void tearDown() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		HubTabsTest.stopServer();
	}

	/** A nearby phone of another account, named as the dialog names this one, as a scan finds it. */
	static void found(QMessageActivity hub, String name) {
		// The address's last byte is 10 plus the name's length, so the two identical Dan
		// broadcasts share one address. For example, "Living room speaker" has 19 characters and
		// ends in 29.
		BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:" + (10 + name.length()));
		shadowOf(phone).setName(name);
		// Sent through the hub's own context, as a discovery result would arrive; idle then runs
		// the receiver on the main looper.
		hub.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		idle();
	}

	/**
	 * The dialog names this device after the account; a nearby account that is picked is invited,
	 * and the invitee opens the invitation with its message and accepts it.
	 */
	@Test
	public void nearbyAccountFoundOverBluetoothIsInvited() throws Exception {
		device(ANN);
		QMessageActivity hub = openHub();
		shadowOf(hub).clickMenuItem(R.id.search_for_contacts);
		hub.getFragmentManager().executePendingTransactions();
		ContactDiscoveryDialog nearby = (ContactDiscoveryDialog) hub.getFragmentManager().findFragmentByTag("ContactDiscovery");
		// Opening the dialog asks the system to make this device discoverable; the test answers
		// that request itself below, with request code 123 and RESULT_OK.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(hub).getNextStartedActivityForResult().intent.getAction());
		nearby.onActivityResult(123, Activity.RESULT_OK, null); // the user allowed it
		// Once allowed, the adapter is named with a space, the session id, a space and the account
		// id, the same shape as the names found below.
		assertEquals(" " + AppState.getSessionId() + " " + id(ANN), BluetoothAdapter.getDefaultAdapter().getName());

		nearby.getDialog().findViewById(R.id.rescan_button).performClick();
		found(hub, "Living room speaker");
		// The same device found twice must still give one row, and the speaker, whose name lacks
		// that shape, gives none.
		found(hub, " Dan " + id(DAN));
		found(hub, " Dan " + id(DAN));
		ListView list = nearby.getDialog().findViewById(R.id.nearby_list);
		assertEquals(1, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals(id(DAN), ((TextView) row.findViewById(R.id.person_name)).getText().toString());
		row.findViewById(R.id.person_checkbox).performClick();
		nearby.getDialog().findViewById(R.id.done_button).performClick();
		idle();
		assertNotNull(server.state().invitations.get(id(ANN) + "\n" + id(DAN)));

		device(DAN);
		hub = openHub();
		run(new CredentialCheckTask()); // GetContactList
		ExpandableListView contacts = hub.findViewById(R.id.contact_list);
		// Group 1, child 0 is packed and turned into the flat position that performItemClick
		// takes, since group headers and their children share one flat index.
		int invitation = contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
		contacts.performItemClick(contactRow(hub, 1, ANN), invitation, 0);
		assertEquals("I want to talk to you through QM!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// contactRow builds a new child view on each call, so Accept is clicked on a freshly made
		// row for Ann.
		contactRow(hub, 1, ANN).findViewById(R.id.button1).performClick(); // Accept
		idle();
		assertTrue(server.state().isContact(id(ANN), id(DAN)));
	}

	@Test
	public void recycledRowIsNotTickedForAnotherAccount() throws Exception {
		// A third account is signed up and confirmed through the link the server last sent her,
		// the same steps startServer takes for Ann and Dan.
		String carol = "carol.h@example.com";
		ServerAccountTest.signUp(carol, PASSWORD);
		HttpClientHelper.getPageText(server.state().lastMessageTo(carol), "non");
		device(ANN);
		QMessageActivity hub = openHub();
		shadowOf(hub).clickMenuItem(R.id.search_for_contacts);
		hub.getFragmentManager().executePendingTransactions();
		ContactDiscoveryDialog nearby = (ContactDiscoveryDialog) hub.getFragmentManager().findFragmentByTag("ContactDiscovery");
		nearby.onActivityResult(123, Activity.RESULT_OK, null);
		nearby.getDialog().findViewById(R.id.rescan_button).performClick();
		found(hub, " Dan " + id(DAN));
		found(hub, " Carol " + id(carol));
		ListView list = nearby.getDialog().findViewById(R.id.nearby_list);
		android.view.View row = list.getAdapter().getView(0, null, list);
		CheckBox box = row.findViewById(R.id.person_checkbox);
		box.performClick();
		// The row built for Dan is handed back as the convertView for position 1. Its checkbox
		// must come back unticked for Carol, or Done would invite her too.
		list.getAdapter().getView(1, row, list);
		assertFalse(box.isChecked());
		nearby.getDialog().findViewById(R.id.done_button).performClick();
		idle();
		// Invitations are keyed by the inviter's id, a newline and the invitee's id, so only the
		// Ann-to-Dan key may be present.
		assertEquals(Collections.singleton(id(ANN) + "\n" + id(DAN)), server.state().invitations.keySet());
	}

	@Test
	public void searchItemIsRemovedWithoutBluetooth() throws Exception {
		// Turned back on in tearDown.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		device(ANN);
		QMessageActivity hub = openHub();
		// Without Bluetooth the search item is gone from the options menu while the new-contact
		// item stays.
		assertNull(shadowOf(hub).getOptionsMenu().findItem(R.id.search_for_contacts));
		assertNotNull(shadowOf(hub).getOptionsMenu().findItem(R.id.new_contact));
	}
}
