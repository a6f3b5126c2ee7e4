package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ca.galdanex.stubs.server.ServerState;

import java.util.concurrent.TimeUnit;

/**
 * The PIN screen (UserCredentialSetAndCheckActivity) as MainActivity's request 5 and LoginTask
 * open it, against the replacement server: setting the code, checking it, and the password modes.
 */
@RunWith(AppTestRunner.class)
public class PinScreenTest {
	static final String PIN = "Pin2026ab";

	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		ServerState previous = account == null ? null : account.server.state();
		account = new ServerAccount();
		if (previous != null) // the same account on another device
			account.server.state().accounts.putAll(previous.accounts);
	}

	@After
	public void tearDown() throws Exception {
		stop(account);
	}

	/**
	 * Lets the sync tasks already queued end first, so that none of them writes into the next
	 * device's databases (e.g. a non-home data centre row before its login).
	 */
	static void stop(ServerAccount account) throws Exception {
		account.tasks.submit(() -> { }).get(30, TimeUnit.SECONDS);
		account.stop();
	}

	/** Logs in, starts MainActivity and opens the PIN screen it asks for as request 5. */
	static UserCredentialSetAndCheckActivity pinScreenFromMain(int mode) {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup().get();
		ShadowActivity.IntentForResult pin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(5, pin.requestCode);
		assertEquals(mode, pin.intent.getIntExtra("PinMode", -1));
		return Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, pin.intent).setup().get();
	}

	static void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_un)).setText(ServerAccount.EMAIL);
		LoginServerTest.tapLogin(login, ServerAccount.PASSWORD);
		assertTrue(LoginServerTest.dialogMessage(), login.isFinishing());
	}

	static UserCredentialSetAndCheckActivity screen(int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCredentialSetAndCheckActivity.class);
		return Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, intent.putExtra("PinMode", mode)).setup().get();
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** Types the code (twice in set mode) and taps the screen's button. */
	static void enterPin(UserCredentialSetAndCheckActivity screen, String pin) {
		screen.pinInput.setError(null);
		type(screen, R.id.pin_input, pin);
		type(screen, R.id.confirm_pin_input, pin);
		screen.findViewById(R.id.save_pin_button).performClick();
	}

	/** A new user sets the code, puts the selfie off, and the code's key reaches the server. */
	static UserCredentialSetAndCheckActivity setPin(ServerAccount account) {
		UserCredentialSetAndCheckActivity set = pinScreenFromMain(UserCredentialSetAndCheckActivity.MODE_SET);
		enterPin(set, PIN);
		assertTrue(set.selfieDialog.isShowing());
		set.selfieDialog.findViewById(R.id.selfie_later_button).performClick();
		ServerAccount.waitFor(set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertNotNull(account.server.state().find(ServerAccount.EMAIL).betaHash);
		return set;
	}

	/** The code must have 8 to 30 characters, a digit, a lower- and an upper-case letter, and match. */
	@Test
	public void pinRules() {
		UserCredentialSetAndCheckActivity set = screen(UserCredentialSetAndCheckActivity.MODE_SET);
		String[][] refused = { { "Pin26ab", "Morethan7digit" }, { "Pin2026ab" + "x".repeat(22), "Lessthan30digit" },
				{ "Pinabcdef", "Atleastonedigit" }, { "PIN2026AB", "Atleastonelower" }, { "pin2026ab", "Atleastoneupper" } };
		for (String[] r : refused) {
			enterPin(set, r[0]);
			int message = set.getResources().getIdentifier(r[1], "string", set.getPackageName());
			assertEquals(r[0], set.getString(message), String.valueOf(set.pinInput.getError()));
		}
		set.pinInput.setError(null);
		type(set, R.id.pin_input, PIN);
		type(set, R.id.confirm_pin_input, "Pin2026ac");
		set.findViewById(R.id.save_pin_button).performClick();
		assertEquals(set.getString(R.string.VCnotmatch), String.valueOf(set.confirmPinInput.getError()));
		assertNull(set.pinInput.getError());
		assertTrue(set.savePinButton.isEnabled());
	}

	/**
	 * Once set, the check screen refuses a wrong code and accepts the right one; "recover code"
	 * opens the video check.
	 */
	@Test
	public void setThenCheckPin() {
		setPin(account);
		UserCredentialSetAndCheckActivity check = screen(UserCredentialSetAndCheckActivity.MODE_CHECK);
		enterPin(check, "Pin2026ac");
		assertEquals(check.getString(R.string.VCerror), String.valueOf(check.pinInput.getError()));
		assertFalse(check.isFinishing());
		enterPin(check, PIN);
		assertTrue(check.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

		UserCredentialSetAndCheckActivity recover = screen(UserCredentialSetAndCheckActivity.MODE_CHECK);
		recover.findViewById(R.id.recover_button).performClick();
		assertEquals(VCRActivity.class.getName(), shadowOf(recover).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * On another device the code is checked with the server (CredentialCheckTask): a wrong one is
	 * refused with the notice, and the right one is then taken on the same screen.
	 */
	@Test
	public void checkPinOnNewDevice() throws Exception {
		setPin(account);
		tearDown(); // the first device goes, and its later sync rounds don't run
		shadowOf(Looper.getMainLooper().getQueue()).reset();
		setUp();
		UserCredentialSetAndCheckActivity check = pinScreenFromMain(UserCredentialSetAndCheckActivity.MODE_CHECK);
		enterPin(check, "Pin2026ac");
		ServerAccount.waitFor(check.savePinButton::isEnabled);
		assertEquals(check.getString(R.string.networkfails), check.photoInfoView.getText().toString());
		enterPin(check, PIN);
		ServerAccount.waitFor(check::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
	}

	/** Logs in while the server asks for a new password, and opens the password screen LoginTask starts. */
	UserCredentialSetAndCheckActivity forcedPasswordScreen(LoginActivity login) {
		synchronized (account.server.state()) {
			account.server.state().find(ServerAccount.EMAIL).forcePwdChange = true;
		}
		LoginServerTest.tapLogin(login, ServerAccount.PASSWORD);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(6, next.getIntExtra("PinMode", -1));
		return Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, next).setup().get();
	}

	/** The server's new hashes for a password, as registration computes them. */
	static String h12(String normal0, String password) {
		return LoginActivity.hashCredentialsSalted(normal0, LoginActivity.hashCredentials(normal0, password));
	}

	/**
	 * A login the server flags for a new password (mode 6 on a new device): the two entries must
	 * match; then the server takes the new password and the device is logged in with it.
	 */
	@Test
	public void forcedPasswordChange() {
		LoginActivity login = LoginServerTest.loginFromMain();
		((EditText) login.findViewById(R.id.et_un)).setText(ServerAccount.EMAIL);
		UserCredentialSetAndCheckActivity screen = forcedPasswordScreen(login);
		assertFalse(screen.currentPasswordInput.isShown());
		type(screen, R.id.new_password_input, "Fresh2026");
		type(screen, R.id.confirm_password_input, "Fresh2027");
		screen.findViewById(R.id.password_save_button).performClick();
		assertEquals(screen.getString(R.string.Passwords_donot_match), String.valueOf(screen.confirmPasswordInput.getError()));

		type(screen, R.id.confirm_password_input, "Fresh2026");
		screen.findViewById(R.id.password_save_button).performClick();
		ServerAccount.waitFor(screen::isFinishing);
		ServerState.Account a = account.server.state().find(ServerAccount.EMAIL);
		String normal = LoginActivity.hashPassword("Fresh2026");
		assertEquals(h12(normal, "Fresh2026"), a.h12);
		assertFalse(a.forcePwdChange);
		assertEquals(LoginActivity.hashCredentials(normal, "Fresh2026"), AccountStore.getInstance(screen).getAllUsers()[8]);
	}

	/**
	 * Mode 6 on a device that holds the login changes the known password: the current one must be
	 * right, then the server and the account store take the new one, and a fresh device logs in
	 * with it without another forced change.
	 */
	@Test
	public void changeKnownPassword() throws Exception {
		logIn();
		String normal0 = AccountStore.getInstance(RuntimeEnvironment.getApplication()).getAllUsers()[3];
		UserCredentialSetAndCheckActivity screen = forcedPasswordScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertTrue(screen.currentPasswordInput.isShown());
		type(screen, R.id.current_password_input, "Wrong2026");
		type(screen, R.id.new_password_input, "Fresh2026");
		type(screen, R.id.confirm_password_input, "Fresh2026");
		screen.findViewById(R.id.password_save_button).performClick();
		assertNotNull(screen.currentPasswordInput.getError());
		assertFalse(screen.isFinishing());

		type(screen, R.id.current_password_input, ServerAccount.PASSWORD);
		screen.findViewById(R.id.password_save_button).performClick();
		ServerAccount.waitFor(screen::isFinishing);
		assertEquals(h12(normal0, "Fresh2026"), account.server.state().find(ServerAccount.EMAIL).h12);
		assertEquals(LoginActivity.hashCredentials(normal0, "Fresh2026"), AccountStore.getInstance(screen).getAllUsers()[8]);

		tearDown();
		shadowOf(Looper.getMainLooper().getQueue()).reset();
		setUp();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_un, ServerAccount.EMAIL);
		LoginServerTest.tapLogin(login, "Fresh2026");
		assertTrue(LoginServerTest.dialogMessage(), login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/**
	 * After a successful change, a second change the server never gets (it is unreachable) leaves
	 * the screen open and the stored login hash as the first change set it.
	 */
	@Test
	public void unreachableServerKeepsChangedPassword() throws Exception {
		logIn();
		String normal0 = AccountStore.getInstance(RuntimeEnvironment.getApplication()).getAllUsers()[3];
		UserCredentialSetAndCheckActivity first = forcedPasswordScreen(Robolectric.buildActivity(LoginActivity.class).setup().get());
		type(first, R.id.current_password_input, ServerAccount.PASSWORD);
		type(first, R.id.new_password_input, "Fresh2026");
		type(first, R.id.confirm_password_input, "Fresh2026");
		first.findViewById(R.id.password_save_button).performClick();
		ServerAccount.waitFor(first::isFinishing);

		UserCredentialSetAndCheckActivity second = screen(UserCredentialSetAndCheckActivity.MODE_PASSWORD);
		type(second, R.id.current_password_input, "Fresh2026");
		type(second, R.id.new_password_input, "Later2026");
		type(second, R.id.confirm_password_input, "Later2026");
		System.setProperty("galdanex.authUrl", "https://127.0.0.1:1");
		try {
			second.findViewById(R.id.password_save_button).performClick();
			account.tasks.submit(() -> { }).get(30, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setProperty("galdanex.authUrl", account.server.baseUrl());
		}
		assertFalse(second.isFinishing());
		assertEquals(h12(normal0, "Fresh2026"), account.server.state().find(ServerAccount.EMAIL).h12);
		assertEquals(LoginActivity.hashCredentials(normal0, "Fresh2026"), AccountStore.getInstance(second).getAllUsers()[8]);
	}
}
