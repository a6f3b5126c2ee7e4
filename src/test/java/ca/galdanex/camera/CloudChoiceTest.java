package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dropbox.sync.android.DbxAuthActivity;

import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;

@RunWith(AppTestRunner.class)
public class CloudChoiceTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	private static String storedChoice() {
		return AccountStore.getInstance(RuntimeEnvironment.getApplication()).getThirdPartyCloudName(CloudTestAccount.EMAIL);
	}

	/** Picks the provider's row in the cloud chooser shown on the activity. */
	static void choose(Activity activity, CloudProvider provider) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("SelectCloud");
		ListView rows = chooser.getView().findViewById(R.id.interface_list);
		shadowOf(rows).populateItems();
		shadowOf(rows).performItemClick(provider.ordinal());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Accepts the cloud warning; the provider's sign-in screen that opens, or null. */
	static ShadowActivity.IntentForResult signInRequest(Activity activity) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		while (request != null && !DbxAuthActivity.class.getName().equals(request.intent.getComponent().getClassName()))
			request = shadowOf(activity).getNextStartedActivityForResult();
		return request;
	}

	/** Accepts the cloud warning and passes the provider's sign-in, which reports back to the activity. */
	private static void signIn(Activity activity, boolean succeeds) {
		ShadowActivity.IntentForResult request = signInRequest(activity);
		if (request == null)
			return;
		Activity auth = Robolectric.buildActivity(DbxAuthActivity.class, request.intent).setup().get();
		shadowOf(activity).receiveResult(request.intent, succeeds ? shadowOf(auth).getResultCode() : Activity.RESULT_CANCELED,
				shadowOf(auth).getResultIntent());
	}

	/**
	 * The profile page (opened from the main screen) lists the six choices; picking Dropbox stores
	 * it for the account, signs in and starts the cloud; the page then shows the choice, and the
	 * next start of the app uses it.
	 */
	@Test
	public void profilePageChoosesCloud() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.profile);
		Intent page = shadowOf(main).getNextStartedActivityForResult().intent;
		ProfilePageActivity profile = Robolectric.buildActivity(ProfilePageActivity.class, page).setup().get();
		Button chooseCloud = profile.findViewById(R.id.choosecloud);
		chooseCloud.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = ((DialogFragment) profile.getFragmentManager().findFragmentByTag("SelectCloud")).getView()
				.findViewById(R.id.interface_list);
		assertEquals(6, rows.getCount());
		assertEquals("NONE", rows.getItemAtPosition(0));
		assertEquals("OneDrive", rows.getItemAtPosition(3));

		choose(profile, CloudProvider.Dropbox);
		assertEquals("Dropbox", storedChoice());
		signIn(profile, true);
		assertTrue(CloudUtils.createCloudService().isRunning());
		assertFalse(chooseCloud.isEnabled());
		assertEquals("Dropbox", chooseCloud.getText().toString());

		CloudUtils.currentCloud = CloudProvider.NONE;
		Robolectric.buildActivity(MainActivity.class).create();
		assertEquals(CloudProvider.Dropbox, CloudUtils.currentCloud);
	}

	/**
	 * After the PIN check the main screen offers the chooser while no cloud is chosen; each provider
	 * signs in its own way and then runs.
	 */
	@Test
	public void eachProviderSignsInAfterPin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (CloudProvider provider : new CloudProvider[] { CloudProvider.Dropbox, CloudProvider.GoogleDrive,
				CloudProvider.OneDrive, CloudProvider.KuaiPan, CloudProvider.KuPan }) {
			main.onActivityResult(5, Activity.RESULT_OK, null);
			choose(main, provider);
			assertEquals(provider.getLabel(), storedChoice());
			signIn(main, true);
			CloudTestAccount.waitFor(() -> CloudUtils.createCloudService().isRunning()
					&& (provider == CloudProvider.Dropbox || !FileType.PHOTO.getCustomPath().isEmpty()));
			CloudUtils.createCloudService().stop();
			FileType.PHOTO.setCustomPath("");
			AccountStore.getInstance(main).setThirdPartyCloudName(CloudTestAccount.EMAIL, CloudProvider.NOTSET.getLabel());
			CloudUtils.currentCloud = CloudProvider.NOTSET;
		}
	}

	/** Backing out of a KuaiPan or KuPan sign-in returns no data; the main screen stays, with the choice kept. */
	@Test
	public void backingOutOfSignInAfterPinKeepsMainScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (CloudProvider provider : new CloudProvider[] { CloudProvider.KuaiPan, CloudProvider.KuPan }) {
			main.onActivityResult(5, Activity.RESULT_OK, null);
			choose(main, provider);
			shadowOf(main).receiveResult(signInRequest(main).intent, Activity.RESULT_CANCELED, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(main.isFinishing());
			assertEquals(provider.getLabel(), storedChoice());
			assertFalse(CloudUtils.createCloudService().isRunning());
			AccountStore.getInstance(main).setThirdPartyCloudName(CloudTestAccount.EMAIL, CloudProvider.NOTSET.getLabel());
			CloudUtils.currentCloud = CloudProvider.NOTSET;
		}
	}

	/**
	 * A failed sign-in clears the choice and offers "choose another cloud", which opens the chooser
	 * again; choosing None leaves the account without a cloud.
	 */
	@Test
	public void failedSignInOffersAnotherCloud() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onActivityResult(5, Activity.RESULT_OK, null);
		choose(main, CloudProvider.GoogleDrive);
		signIn(main, false);
		assertEquals(CloudProvider.NOTSET.getLabel(), storedChoice());
		AlertDialog changeCloud = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.chooseothercloud), changeCloud.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		changeCloud.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		choose(main, CloudProvider.NONE);
		assertEquals(CloudProvider.NONE.getLabel(), storedChoice());
		assertNull(CloudUtils.createCloudService());
	}
}
