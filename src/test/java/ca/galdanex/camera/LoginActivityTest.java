/*
 * Two Robolectric tests of LoginActivity. The first accepts the terms dialog, then checks that a
 * second launch shows none, so acceptance outlasts the activity instance. The second starts with
 * Wi-Fi off and no MAC address and accepts the dialog that turns Wi-Fi on. Login stays disabled
 * until a MAC address appears and the main looper runs a second further. That address then becomes
 * the client unique ID.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

	/** The login screen inflates from the built resources; the terms dialog shows once, until accepted. */
	@Test
	public void termsDialogShowsUntilAccepted() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.btn_Login));
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		((Button) terms.findViewById(R.id.btn_accept_terms)).performClick();
		assertFalse(terms.isShowing());

		// Clears the dialog record so the check below sees only dialogs from the second launch.
		ShadowDialog.reset();
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Passes whether the second launch opens no dialog at all or one that is hidden.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** With Wi-Fi off on the first start, the dialog turns it on, and the login unlocks once the starting radio gives its address. */
	@Test
	public void wifiDialogUnlocksLoginOnceTheRadioGivesItsAddress() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		WifiInfo starting = ShadowWifiInfo.newInstance();
		// A null MAC address plays the radio that is still starting.
		shadowOf(starting).setMacAddress(null);
		shadowOf(wifi).setConnectionInfo(starting);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Queued work has run, but with no address yet the login stays locked.
		assertFalse(activity.loginButton.isEnabled());

		WifiInfo started = ShadowWifiInfo.newInstance();
		shadowOf(started).setMacAddress("12:34:56:78:9a:bc");
		shadowOf(wifi).setConnectionInfo(started);
		// Advancing the clock a second lets delayed work run and find the address.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(activity.loginButton.isEnabled());
		assertEquals("12:34:56:78:9a:bc", LoginActivity.accountManager.getClientUniqueID());
	}
}
