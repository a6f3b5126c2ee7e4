/*
 * Drives the hub's new contact dialog through HubTabsTest helpers against a stub server that each
 * test starts and stops. One test feeds refused addresses and a short cell number and checks the
 * toast and that no language dialog opens. It then sends a full number through the language and
 * message dialogs and decodes what the server received. The other test reaches the language step,
 * recreates the hub screen and checks that Back still leads to the new contact dialog.
 */
package ca.galdanex.camera;

import static ca.galdanex.camera.HubTabsTest.ANN;
import static ca.galdanex.camera.HubTabsTest.device;
import static ca.galdanex.camera.HubTabsTest.dialog;
import static ca.galdanex.camera.HubTabsTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** The new contact dialog's checks: what it refuses, and a cell number sent with its country code. */
@RunWith(AppTestRunner.class)
public class InviteChecksTest {

	@Before
	public void setUp() throws Exception {
		// Every test pairs this start with the stop in tearDown, so the server state it reads
		// belongs to that test alone.
		HubTabsTest.startServer();
	}

	@After
	public void tearDown() {
		HubTabsTest.stopServer();
	}

	/** Types the address into the open new contact dialog and taps Next. */
	static void next(Dialog contact, int field, String address) {
		((EditText) contact.findViewById(field)).setText(address);
		contact.findViewById(R.id.share_next).performClick();
		// Lets queued work run, so the toast or the next dialog exists before the caller asserts
		// on it.
		HubTabsTest.idle();
	}

	@Test
	public void emptyAndShortInputIsRefusedAndACellNumberGoesOutWithItsCountryCode() throws Exception {
		// With a Canadian SIM the number is sent with country code 1, so "5195551234" later
		// becomes the recipient "5195551234@1".
		shadowOf((TelephonyManager) ca.galdanex.sync.CloudTestAccount.context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ca");
		device(ANN);
		QMessageActivity hub = HubTabsTest.openHub();
		hub.viewPager.setCurrentItem(1);
		HubTabsTest.idle();
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		Dialog contact = dialog(hub, "NewContact");

		// Both the empty string and the three-character "a@b" must give the same refusal and leave
		// the LangSelect dialog unopened.
		for (String refused : new String[] {"", "a@b"}) {
			next(contact, R.id.et_un, refused);
			assertEquals(hub.getString(R.string.noemailinput), ShadowToast.getTextOfLatestToast());
			assertNull(hub.getFragmentManager().findFragmentByTag("LangSelect"));
		}

		Spinner mode = contact.findViewById(R.id.email_cell_spin);
		mode.getOnItemSelectedListener().onItemSelected(mode, null, 1, 1); // cell number
		// Position 1 of the mode spinner swaps the email field for the phone row.
		assertEquals(View.GONE, contact.findViewById(R.id.et_un).getVisibility());
		assertEquals(View.VISIBLE, contact.findViewById(R.id.linearLayoutphone).getVisibility());
		// Three digits are too few and get their own refusal toast.
		next(contact, R.id.inputphonenumber, "519");
		assertEquals(hub.getString(R.string.nocellnumberinput), ShadowToast.getTextOfLatestToast());

		next(contact, R.id.inputphonenumber, "5195551234");
		// Ten digits pass, and the recipient is stored as the number, "@", then the country code
		// taken from the SIM.
		assertEquals(Arrays.asList("5195551234@1"), AppState.getInstance().getSelectedRecipients());
		dialog(hub, "LangSelect").findViewById(R.id.lang_select_next).performClick();
		dialog(hub, "InviteMsgInput").findViewById(R.id.invite_done).performClick();
		HubTabsTest.idle();
		String sent = server.state().lastMessageTo("5195551234@1"); // the invitation, then the server's link
		assertNotNull(sent);
		// The first space-separated token is MIME Base64 text; decoded as UTF-8, it must hold the
		// default English invitation, since no other language was picked.
		String message = new String(Base64.getMimeDecoder().decode(sent.split(" ")[0]), StandardCharsets.UTF_8);
		assertTrue(message.contains(hub.getString(R.string.defaultInviteMsg_en)));
	}

	/** The language step survives a rotation: the recreated dialog's Back returns to the new contact dialog. */
	@Test
	public void languageDialogSurvivesRotation() throws Exception {
		device(ANN);
		QMessageActivity hub = HubTabsTest.openHub();
		hub.viewPager.setCurrentItem(1);
		HubTabsTest.idle();
		shadowOf(hub).clickMenuItem(R.id.new_contact);
		next(dialog(hub, "NewContact"), R.id.et_un, "eve@example.com");
		// Recreating stands in for a rotation, and the hub must be fetched again because the old
		// activity instance is gone.
		HubTabsTest.hubScreen.recreate();
		hub = HubTabsTest.hubScreen.get();
		dialog(hub, "LangSelect").findViewById(R.id.lang_select_back).performClick();
		assertNotNull(dialog(hub, "NewContact"));
	}
}
