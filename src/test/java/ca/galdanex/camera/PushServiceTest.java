package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The push service: started at boot (BootReceiver) for a logged-in account, it connects to the
 * server's push socket and, with the app in the background, shows the new-message notification.
 */
@RunWith(AppTestRunner.class)
public class PushServiceTest {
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
	public void bootStartsServiceThatConnectsThePushSocket() {
		account.logIn();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushService.class.getName(), start.getComponent().getClassName());
		assertFalse(start.getBooleanExtra("MainProcessOnKey", true));

		Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
		ServerAccount.waitFor(() -> PushService.pushConnection != null && PushService.pushConnection.isConnected());

		// With the app in the background, a message on the push socket shows the notification,
		// which opens the main screen.
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		account.server.send(ServerAccount.USER, "0;new share");
		ServerAccount.waitFor(() -> shadowOf(notifications).getNotification(3) != null);
		Intent open = shadowOf(shadowOf(notifications).getNotification(3).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}
}
