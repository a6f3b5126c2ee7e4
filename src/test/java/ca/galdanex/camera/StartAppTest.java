package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: launches MainActivity as the launcher does, against the replacement server and the
 * native stand-ins, prints which screen is in front and saves it as target/start-*.png. Run it
 * alone with mvn -B test -Dtest=StartAppTest. It draws in NATIVE graphics mode (real text and
 * buttons), so in a sandbox and a JVM of its own (pom.xml, surefire execution start-app).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
	}

	@After
	public void tearDown() {
		account.stop();
	}

	@Test
	public void loginScreenFirstThenMainScreenAfterLogin() throws IOException {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup();
		Activity front = Robolectric.buildActivity(LoginActivity.class, nextStarted()).setup().get();
		main.pause().stop();
		assertEquals(LoginActivity.class, show(front, "login"));

		account.logIn((LoginActivity) front);
		main.restart().start().resume();
		ShadowActivity.IntentForResult pin = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(5, pin.requestCode);
		assertEquals(pin.intent, nextStarted());
		UserCredentialSetAndCheckActivity pinScreen = Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, pin.intent).setup().get();
		main.pause().stop();
		((EditText) pinScreen.findViewById(R.id.pin_input)).setText("Pin2026ab");
		((EditText) pinScreen.findViewById(R.id.confirm_pin_input)).setText("Pin2026ab");
		pinScreen.findViewById(R.id.save_pin_button).performClick();
		assertEquals(UserCredentialSetAndCheckActivity.class, show(pinScreen, "pin"));

		// "Later" on the selfie choice: the PIN screen closes itself once the server holds the key,
		// and MainActivity gets the screen's own result.
		pinScreen.selfieDialog.findViewById(R.id.selfie_later_button).performClick();
		ServerAccount.waitFor(pinScreen::isFinishing);
		shadowOf(main.get()).receiveResult(pin.intent, shadowOf(pinScreen).getResultCode(), shadowOf(pinScreen).getResultIntent());
		main.restart().start().resume();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertEquals(MainActivity.class, show(main.get(), "main"));
		assertTrue(main.get().findViewById(R.id.main_screen_carousel).isShown());
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Prints the screen in front and saves its window as target/start-NAME.png. */
	static Class<?> show(Activity front, String name) throws IOException {
		System.out.println("Screen in front: " + front.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idle();
		View decor = front.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Twice: the carousel places its items while it draws.
		decor.draw(new Canvas(shot));
		decor.draw(new Canvas(shot));
		File file = new File("target", "start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		int colours = 0;
		for (int x = 0, last = 0; x < shot.getWidth(); x += 7)
			for (int y = 0; y < shot.getHeight(); y += 7)
				if (shot.getPixel(x, y) != last) {
					last = shot.getPixel(x, y);
					colours++;
				}
		assertTrue("blank screenshot", colours > 10);
		return front.getClass();
	}
}
