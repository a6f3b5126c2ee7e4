package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ca.galdanex.stubs.server.ServerState;

/**
 * Logging in from MainActivity against the replacement server, by email and by phone number.
 */
@RunWith(AppTestRunner.class)
public class LoginServerTest {
	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
	}

	@After
	public void tearDown() {
		account.stop();
	}

	/** With no one logged in, MainActivity opens the login screen. */
	static LoginActivity loginFromMain() {
		Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup();
		return Robolectric.buildActivity(LoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	/** Types the password, taps Login and waits for the result dialog or the screen to close. */
	static void tapLogin(LoginActivity login, String password) {
		EditText field = (EditText) login.findViewById(R.id.et_pw);
		shadowOf(login).setCurrentFocus(field); // the field the user typed in
		field.setText(password);
		ShadowAlertDialog.reset();
		login.findViewById(R.id.btn_Login).performClick();
		ServerAccount.waitFor(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * A wrong password and an unknown account get the app's own refusal and the screen stays; the
	 * right password fills the session and the account store and closes the screen.
	 */
	@Test
	public void emailLoginRefusesThenSucceeds() {
		LoginActivity login = loginFromMain();
		((EditText) login.findViewById(R.id.et_un)).setText("nobody@example.com");
		tapLogin(login, ServerAccount.PASSWORD);
		assertEquals(login.getString(R.string.AccountnotexistGoCreate), dialogMessage());
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.et_un)).setText(ServerAccount.EMAIL);
		tapLogin(login, "Wrong2026");
		assertEquals(login.getString(R.string.passworderror), dialogMessage());
		assertFalse(login.isFinishing());
		assertTrue(login.loginButton.isEnabled());

		tapLogin(login, ServerAccount.PASSWORD);
		assertTrue(login.isFinishing());
		String[] user = AccountStore.getInstance(login).getAllUsers();
		assertEquals(ServerAccount.EMAIL, user[7]);
		assertEquals(ServerAccount.USER, user[1]);
		assertEquals(AppState.getInstance().getLoginHashedPassword(), user[8]);
		assertEquals(ServerAccount.USER, AppState.getInstance().getEmailId());
		assertEquals(ServerAccount.EMAIL, AppState.getInstance().getLoginEmail());
	}

	/** A phone account logs in as "number@country code", chosen with the mode button. */
	@Test
	public void phoneLoginWithCountryCode() {
		LoginActivity login = loginFromMain();
		String cell = "5551234567@" + login.countryCode;
		register(cell, "Phone2026");
		login.changeLoginMethodButton.performClick();
		assertTrue(login.phoneEdit.isShown());
		login.phoneEdit.setText("5551234567");
		tapLogin(login, "Phone2026");
		assertTrue(login.isFinishing());
		assertEquals(cell, AppState.getInstance().getLoginEmail());
		assertEquals(cell, AccountStore.getInstance(login).getAllUsers()[7]);
	}

	/** A confirmed account on the server as RegisterCellNumberTask leaves it. */
	void register(String email, String password) {
		ServerState.Account a = new ServerState.Account();
		a.loginEmail = email;
		a.username = a.email = email.replaceAll("[^a-zA-Z0-9]", "_");
		String hashed = LoginActivity.hashPassword(password);
		a.normal = a.normal0 = hashed;
		a.h12 = LoginActivity.hashCredentialsSalted(hashed, LoginActivity.hashCredentials(hashed, password));
		a.alphaLambda = "alpha";
		a.registered = "2026-01-01";
		a.confirmed = true;
		synchronized (account.server.state()) {
			account.server.state().accounts.put(email, a);
		}
	}
}
