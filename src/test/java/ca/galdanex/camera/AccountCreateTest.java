/*
 * Drives sign-up end to end under Robolectric against the replacement server in ServerAccount: the
 * login screen's method dialog opens a sign-up screen, fields are filled, Create is tapped, and
 * the test waits for the dialog the background task raises. Each test then logs in through
 * LoginServerTest.tapLogin to prove the account works. Each test gets its own server, started in
 * setUp and stopped in tearDown, and the server's state holds the letters, texts and accounts the
 * assertions read.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Creating an account from the login screen, by email (RegisterAccountTask) and by phone number
 * (CheckCellNumberTask, the confirm-code dialog, RegisterCellNumberTask), against the replacement
 * server.
 */
@RunWith(AppTestRunner.class)
public class AccountCreateTest {
	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
	}

	@After
	public void tearDown() {
		account.stop();
	}

	/** Opens the sign-up screen that the method dialog's button names, from the login screen. */
	static <T extends Activity> T signUpScreen(Class<T> type, int methodButton) {
		LoginActivity login = LoginServerTest.loginFromMain();
		login.findViewById(R.id.createaccount).performClick();
		// The method dialog is the latest alert once Create account is tapped; its button starts
		// the sign-up activity, whose intent is then taken from the application's started-activity
		// queue.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(methodButton).performClick();
		T screen = Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		assertEquals(type, screen.getClass());
		return screen;
	}

	static void fill(Activity screen, int field, String text) {
		EditText edit = (EditText) screen.findViewById(field);
		edit.setText(text);
		shadowOf(screen).setCurrentFocus(edit);
	}

	/** Taps Create and waits for the outcome dialog. */
	static AlertDialog create(Activity screen) {
		// Clearing the latest dialog first makes the wait see only a dialog raised by this tap.
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.btn_create_account).performClick();
		// Polls because the registration runs in the background and posts its dialog later.
		ServerAccount.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * A new address gets the confirmation letter; once its link is followed, the account logs in.
	 * An address in use and an invalid one get their own messages; an empty field and a mismatched
	 * confirmation are refused before anything is sent.
	 */
	@Test
	public void createByEmail() throws Exception {
		CreateAccount screen = signUpScreen(CreateAccount.class, R.id.useemail);
		fill(screen, R.id.et_create_email, "new@example.com");
		fill(screen, R.id.et_create_pw, "New2026");
		// With the confirmation field still empty the screen refuses with a toast and sends
		// nothing.
		screen.findViewById(R.id.btn_create_account).performClick();
		assertEquals(screen.getString(R.string.pleaseenteremailandpwd), ShadowToast.getTextOfLatestToast());
		fill(screen, R.id.et_confirm_pw, "New2027");
		screen.findViewById(R.id.btn_create_account).performClick();
		assertEquals(screen.getString(R.string.pwdnotmatch), ShadowToast.getTextOfLatestToast());

		fill(screen, R.id.et_confirm_pw, "New2026");
		AlertDialog done = create(screen);
		assertEquals(screen.getString(R.string.confirmletterontheway), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the button's handler finish the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		// The last message to the address is opened as a URL, which stands for following the
		// confirmation link.
		try (InputStream in = new URL(account.server.state().lastMessageTo("new@example.com")).openStream()) {
			in.readAllBytes();
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen is built to show the email it reads from the session.
		assertEquals("new@example.com", login.emailEdit.getText().toString()); // from the session
		LoginServerTest.tapLogin(login, "New2026");
		assertTrue(login.isFinishing());

		screen = Robolectric.buildActivity(CreateAccount.class).setup().get();
		fill(screen, R.id.et_create_pw, "New2026");
		fill(screen, R.id.et_confirm_pw, "New2026");
		// ServerAccount.EMAIL already has an account, so this create meets the address-in-use
		// message.
		fill(screen, R.id.et_create_email, ServerAccount.EMAIL);
		assertTrue(shadowOf(create(screen)).getMessage().toString().endsWith(screen.getString(R.string.emailexistmsg)));
		fill(screen, R.id.et_create_email, "no-address");
		assertEquals("no-address " + screen.getString(R.string.emailerror), shadowOf(create(screen)).getMessage().toString());
		assertFalse(screen.isFinishing());
	}

	/** With an unreachable register server listed first, the account is created on the one that answers. */
	@Test
	public void createByEmailPassesOverUnreachableServer() throws Exception {
		String url = account.server.baseUrl();
		// A directory server on a free local port answers the server-info request; every slot
		// holds the test server's URL except the third, which points at port 1, where nothing
		// listens.
		HttpServer directory = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		directory.createContext("/GetServerInfo_withMailWeb.php", exchange -> {
			byte[] body = ("_RPLGSurl_start2;" + url + ";" + url + ";https://127.0.0.1:1;" + url + ";" + url + ";" + url
					+ "_RPLGSurl_end").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		directory.start();
		// The first URL the app asks is taken from this property; finally sets it back to the test
		// server's URL so later tests skip the directory.
		System.setProperty("galdanex.firstUrl", "http://127.0.0.1:" + directory.getAddress().getPort());
		try {
			CreateAccount screen = signUpScreen(CreateAccount.class, R.id.useemail);
			fill(screen, R.id.et_create_email, "new@example.com");
			fill(screen, R.id.et_create_pw, "New2026");
			fill(screen, R.id.et_confirm_pw, "New2026");
			assertEquals(screen.getString(R.string.confirmletterontheway), shadowOf(create(screen)).getMessage().toString());
		} finally {
			System.setProperty("galdanex.firstUrl", url);
			directory.stop(0);
		}
	}

	/**
	 * The number gets a text with a code; a wrong code is refused, the right one creates the
	 * account, confirmed, and the number can log in.
	 */
	@Test
	public void createByPhone() {
		CreateAccount_phonenumber screen = signUpScreen(CreateAccount_phonenumber.class, R.id.usephonenumber);
		fill(screen, R.id.inputphonenumber, "6045550100");
		fill(screen, R.id.et_create_pw, "Cell2026");
		fill(screen, R.id.et_confirm_pw, "Cell2026");
		screen.findViewById(R.id.btn_create_account).performClick();
		ServerAccount.waitFor(() -> CreateAccount_phonenumber.dialog != null);
		AlertDialog codeDialog = CreateAccount_phonenumber.dialog;
		// The server keys a phone account by the number, '@' and the screen's country code.
		String cell = "6045550100@" + screen.countryCode;
		String code = account.server.state().lastMessageTo(cell);
		assertNotNull(code);

		EditText codeInput = (EditText) codeDialog.findViewById(R.id.input_smsconfirmcode);
		// Appending a digit makes the code wrong, which must raise the sms error toast and leave
		// the dialog open.
		codeInput.setText(code + "0");
		codeDialog.findViewById(R.id.btn_checkconfirmcode).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(screen.getString(R.string.smserror)));
		codeInput.setText(code);
		ShadowAlertDialog.reset();
		codeDialog.findViewById(R.id.btn_checkconfirmcode).performClick();
		// Waits for a dialog other than the code dialog, the success message shown once the
		// account is registered.
		ServerAccount.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != codeDialog
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.CellCreateSucceed), shadowOf(done).getMessage().toString());
		assertFalse(codeDialog.isShowing());
		// The account was stored as confirmed on the server, so no further step is needed before
		// login.
		assertTrue(account.server.state().find(cell).confirmed);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("6045550100", login.phoneEdit.getText().toString());
		LoginServerTest.tapLogin(login, "Cell2026");
		assertTrue(login.isFinishing());
	}
}
