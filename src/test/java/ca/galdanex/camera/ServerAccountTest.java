package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;

/**
 * An account made with the sign-up screen on the replacement server, then logged in (preDeviceLogin,
 * deviceLogin) and known to the data centre (ensureCredentialInCenter), with the refusals on the way
 * (a wrong password and an unknown email at the login screen are in LoginServerTest).
 */
@RunWith(AppTestRunner.class)
public class ServerAccountTest {
	static final String EMAIL = "carol.x@example.com", PASSWORD = "Carol2026";
	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
	}

	@After
	public void tearDown() {
		account.stop();
	}

	/** Signs up on the sign-up screen; returns the server's reply. */
	public static String signUp(String email, String password) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CreateAccount screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
		((EditText) screen.findViewById(R.id.et_create_email)).setText(email);
		((EditText) screen.findViewById(R.id.et_create_pw)).setText(password);
		((EditText) screen.findViewById(R.id.et_confirm_pw)).setText(password);
		// As the Create button does (its keyboard step needs a focused window).
		new RegisterAccountTask(screen, screen, 1).execute();
		shadowOf(Looper.getMainLooper()).idle();
		return screen.cachedValue;
	}

	/** Logs in on a new login screen as its Login button does; waits until the screen closes. */
	public static void logInOnScreen(String email, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		new LoginTask(screen, screen, null, email, password).execute();
		ServerAccount.waitFor(screen::isFinishing);
	}

	static HashMap<?, ?> logIn(String email, String password) {
		return new LoginTask(null, RuntimeEnvironment.getApplication(), null, email, password).loginInBackground();
	}

	@Test
	public void signedUpAccountLogsInOnceConfirmed() throws Exception {
		assertTrue(signUp(EMAIL, PASSWORD).contains("registrationsucceeded"));
		assertTrue(signUp(EMAIL, PASSWORD).contains("bicdroidaccoutnexist"));
		assertEquals("login_rejected_notconfirm", logIn(EMAIL, PASSWORD).get("status"));

		HttpClientHelper.getPageText(account.server.state().lastMessageTo(EMAIL), "non");
		HashMap<?, ?> login = logIn(EMAIL, PASSWORD);
		assertEquals("loginsucceeded", login.get("status"));
		assertEquals("carol_x_example_com", login.get("username"));
		assertEquals("carol_x_example_com", login.get("firstemail"));
		assertEquals(EMAIL, login.get("loginemail"));

		// The data centre checks the login's salted hash as DeviceLogin does; the other order is refused.
		String hashed1 = (String) login.get("hashed1pwd"), normal0 = (String) login.get("nrmhashedpwd0");
		assertEquals(-1, LoginService.ensureCredentialInCenter(0, EMAIL, normal0, hashed1, RuntimeEnvironment.getApplication()));
		assertEquals(0, LoginService.ensureCredentialInCenter(0, EMAIL, hashed1, normal0, RuntimeEnvironment.getApplication()));
	}
}
