package ca.galdanex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.ContactsContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudUtils;

/** What the main screen does once the PIN screen reports a verified PIN. */
@RunWith(AppTestRunner.class)
public class MainAfterPinTest {
	ServerAccount account;
	ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
		account.logIn();
		main = Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup();
	}

	@After
	public void tearDown() throws Exception {
		PinScreenTest.stop(account);
	}

	/**
	 * Sets the PIN on the screen MainActivity opens and puts the selfie off; the screen closes
	 * itself once the server holds the key, and MainActivity gets its own result.
	 */
	void passPin() {
		ShadowActivity.IntentForResult pin = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(5, pin.requestCode);
		UserCredentialSetAndCheckActivity screen = Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, pin.intent).setup().get();
		main.pause();
		PinScreenTest.enterPin(screen, PinScreenTest.PIN);
		screen.selfieDialog.findViewById(R.id.selfie_later_button).performClick();
		ServerAccount.waitFor(screen::isFinishing);
		shadowOf(main.get()).receiveResult(pin.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void noCloudOffersChooserAndOwnerNameFollowsProfile() {
		AccountStore store = AccountStore.getInstance(main.get());
		store.setThirdPartyCloudName(ServerAccount.USER, CloudProvider.NOTSET.getLabel());
		passPin();
		assertTrue(CloudInterfaceDialog.getInstance().getDialog().isShowing());

		// Past the PIN the screen watches the owner's profile and keeps its name.
		ServerAccount.ownerProfile("Ann Renamed");
		main.get().getContentResolver().notifyChange(ContactsContract.Profile.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Ann Renamed", store.getProfileDisplayName(ServerAccount.USER));
	}

	@Test
	public void chosenCloudNotSignedInAsksBeforeLinking() {
		AccountStore.getInstance(main.get()).setThirdPartyCloudName(ServerAccount.USER, CloudProvider.Dropbox.getLabel());
		CloudUtils.currentCloud = CloudProvider.Dropbox;
		passPin();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(warning.isShowing());
		assertTrue(shadowOf(warning).getMessage().toString().contains(CloudProvider.Dropbox.getLabel()));
	}

	/** With no profile photo known, the photo the server keeps is fetched and becomes the owner's. */
	@Test
	public void unknownProfilePhotoIsFetchedFromServer() throws Exception {
		byte[] photo = CameraActivityTest.jpeg(160, 120); // over 2 KB: smaller jpgs count as failed downloads
		account.server.state().find(ServerAccount.EMAIL).originalPhoto = photo;
		passPin();
		AccountStore store = AccountStore.getInstance(main.get());
		ServerAccount.waitFor(() -> "2".equals(store.getAllUsers()[10]));
		String path = VCRActivity.getProfilePath("profile_-1_-1");
		assertEquals(path, store.getAllUsers()[9]);
		assertArrayEquals(photo, Files.readAllBytes(new File(path + ".jpg").toPath()));
	}

	/** Right after the first login and PIN, the menu shows the paid-up date the server gives. */
	@Test
	public void paidUpDateShowsAfterFirstPin() {
		passPin();
		// Registered 2026-01 with 12 free months: paid up to 01/27.
		ServerAccount.waitFor(() -> "01/27".equals(String.valueOf(shadowOf(main.get()).getOptionsMenu().getItem(1).getTitle())));
	}
}
