package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ca.galdanex.sync.CloudProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * The profile page from MainActivity's menu, for an account that has set its code against the
 * replacement server.
 */
@RunWith(AppTestRunner.class)
public class ProfilePageTest {
	ServerAccount account;

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
	}

	@After
	public void tearDown() throws Exception {
		PinScreenTest.stop(account);
	}

	/**
	 * The page shows the stored photo, the registration and expiry dates that GetAccountInfo gave
	 * (twelve free months), stores the chosen PIN frequency, and its cloud button opens the cloud
	 * choice.
	 */
	@Test
	public void profileFromMainMenu() throws Exception {
		PinScreenTest.setPin(account);
		AccountStore store = AccountStore.getInstance(RuntimeEnvironment.getApplication());
		ServerAccount.waitFor(() -> store.getServerDates()[1] != null && !store.getServerDates()[1].isEmpty());
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "selfie");
		try (FileOutputStream out = new FileOutputStream(photo.getPath() + ".jpg")) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		store.setProfilePhoto(ServerAccount.USER, photo.getPath(), 1);

		ProfilePageActivity profile = openFromMainMenu();

		assertTrue(((ImageView) profile.findViewById(R.id.profile_photo)).getDrawable() instanceof BitmapDrawable);
		ListView info = (ListView) profile.findViewById(R.id.setting_accountinfo);
		String figures = "";
		for (int i = 0; i < info.getAdapter().getCount(); i++)
			figures += ((Map<?, ?>) info.getAdapter().getItem(i)).get("text") + "\n";
		assertTrue(figures, figures.contains("2026-01-01") && figures.contains("2027-01-01"));

		Spinner frequency = (Spinner) profile.findViewById(R.id.setting);
		assertEquals(store.getVCRequireFrequency(ServerAccount.USER), frequency.getSelectedItemPosition());
		frequency.setSelection(3); // the spinner reports a pick on its next layout pass
		frequency.getOnItemSelectedListener().onItemSelected(frequency, frequency.getSelectedView(), 3, 3);
		assertEquals(3, store.getVCRequireFrequency(ServerAccount.USER));

		Button cloud = (Button) profile.findViewById(R.id.choosecloud);
		assertEquals(profile.getString(R.string.Choose_Cloud), cloud.getText().toString());
		assertEquals(profile.getString(R.string.youhavenotchosen), ((TextView) profile.findViewById(R.id.thirdpartycloudname)).getText().toString());
		cloud.performClick();
		profile.getFragmentManager().executePendingTransactions();
		assertTrue(profile.getFragmentManager().findFragmentByTag("SelectCloud") instanceof CloudInterfaceDialog);
		assertFalse(profile.isFinishing());
	}

	/** Backing out of the KuaiPan sign-in started from the page returns no data; the page stays, with the choice kept. */
	@Test
	public void backingOutOfCloudSignInKeepsPage() throws Exception {
		PinScreenTest.setPin(account);
		ProfilePageActivity profile = openFromMainMenu();
		profile.findViewById(R.id.choosecloud).performClick();
		CloudChoiceTest.choose(profile, CloudProvider.KuaiPan);
		shadowOf(profile).receiveResult(CloudChoiceTest.signInRequest(profile).intent, Activity.RESULT_CANCELED, null);
		assertFalse(profile.isFinishing());
		assertEquals(CloudProvider.KuaiPan.getLabel(), AccountStore.getInstance(profile).getThirdPartyCloudName(ServerAccount.USER));
	}

	/** The profile page as the main screen's menu opens it. */
	private static ProfilePageActivity openFromMainMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, ServerAccount.launcherIntent()).setup().get();
		shadowOf(main).clickMenuItem(R.id.profile);
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		while (next != null && next.requestCode != 4)
			next = shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(next);
		return Robolectric.buildActivity(ProfilePageActivity.class, next.intent).setup().get();
	}
}
