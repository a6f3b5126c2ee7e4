/*
 * Home screen that sets a three-item rotary MainScreenView above a ViewPager and decides from the
 * stored account record where the user goes next. onCreate points shared static helpers at the
 * application context, builds the carousel and pager, and then does one of three things: it
 * launches LoginActivity, marks loginRequired, or copies the account into AppState. onResume then
 * opens the login screen, connects the cloud service, or asks for a PIN through
 * UserCredentialSetAndCheckActivity with request code 5. Results come back through
 * onActivityResult, which sets the static needsRefresh flag that the next onResume reads and
 * clears.
 */
package ca.galdanex.camera;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import ca.galdanex.receiver.ConnectionChangeReceiver;
import ca.galdanex.sync.ActivityStorage;
import ca.galdanex.sync.BackupUtil;
import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.PhotoUploadTask;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.TextCache;
import ca.galdanex.sync.TextHandler;
import ca.galdanex.sync.WebSocketManager;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ScreenPositionListener, ScreenItemViewListener {
	/**
	 * Hint popup anchored on the profile menu item; rebuilt by updateProfileButton and dismissed
	 * on pause or once the profile page has been opened.
	 */
	private TrackListPopup profileTooltip = null;
	/**
	 * True from onCreate until the end of onResume or a bicdroidphoto launch; while set,
	 * refreshProfileButton does nothing and onResume skips the cloud connect unless AppState's Bm
	 * flag is already set.
	 */
	public boolean startupPending = false;

	ViewPager pager;
	MessagePagerAdapter pagerAdapter;
	protected ContactObserver contentObserver;
	public static boolean enabledFlag = false;
	/**
	 * Shows a warning that names the third-party cloud stored for the current email and cannot be
	 * cancelled, so the user must choose: Yes hands onAccept to ConfirmDialogListener, No goes to
	 * LogoutDialogListener.
	 */
	public static void runWithActivity(final Activity ma, Runnable onAccept)
	{
		AccountStore as = AccountStore.getInstance(ma.getApplicationContext());
		String cloudname = as.getThirdPartyCloudName(AppState.getInstance().getEmailId());
		AlertDialog.Builder builder = new AlertDialog.Builder(ma);
		builder.setTitle(R.string.Cloud_Service_Credential)
				.setMessage(ma.getResources().getString(R.string.third_party_cloud_warning1)
						+ " " + cloudname + " " + ma.getResources().getString(R.string.third_party_cloud_warning2)
						+ " " + cloudname + " " + ma.getResources().getString(R.string.third_party_cloud_warning3))
				.setPositiveButton(android.R.string.yes,new ConfirmDialogListener(onAccept))
				.setNegativeButton(android.R.string.no,new LogoutDialogListener(ma))
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
		builder.show();
	}


	/**
	 * True only between onResume and onPause, so the tooltip is shown only on a visible window.
	 */
	private boolean isResumed = false;
	/**
	 * Read and cleared by onResume, which then starts LoginActivity instead of its normal checks.
	 */
	public boolean loginRequired = false;
	/**
	 * Shows the profile hint until the user has opened the profile page once, which
	 * onOptionsItemSelected records in the "ProfilePageClickedKey" preference.
	 */
	final void updateProfileButton()
	{
		AccountStore as = AccountStore.getInstance(this);
		String[] user = as.getAllUsers();
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp.getBoolean("ProfilePageClickedKey", false) == false)
		{
			if (profileTooltip == null)
			{
				profileTooltip = new TrackListPopup(this);
			}
			else
			{
				// The old popup is dismissed before being replaced so it is not left on screen.
				profileTooltip.dismiss();
				profileTooltip = new TrackListPopup(this);
			}
			String cloudname = as.getThirdPartyCloudName(user[1]);
			// NONE or NOTSET, meaning no third-party cloud is chosen, gets the second description;
			// any other name gets the first. user[1] is the email id, as storeAccountInfo shows.
			if (cloudname.equals(CloudProvider.NONE.getLabel()) || cloudname.equals(CloudProvider.NOTSET.getLabel()))
			{
				profileTooltip.addTrack(getResources().getString(R.string.profile_button_description2));
			}
			else
			{
				profileTooltip.addTrack(getResources().getString(R.string.profile_button_description1));
			}
			final View root = findViewById(R.id.profile);
			// Without a resumed window or the profile view, the popup is built but stays hidden
			// until the next call.
			if (root != null && isResumed)
				profileTooltip.show(root);
		}
		else
		{
			if (profileTooltip != null)
			{
				profileTooltip.dismiss();
			}
		}
	}
	MainScreenView mainScreen;
	public void refreshProfilePhoto()
	{
		invalidateOptionsMenu();
	}
	/**
	 * Maps carousel index 0–2 to pager page index+1, so pages 1–3 hold the three items. At the
	 * ends it steps outward instead: from page 1, item 2 goes to page 0 rather than 3, and from
	 * page 3, item 0 goes to page 4. E.g. page 3, position 0: position+1 is 1, so
	 * setCurrentItem(4).
	 */
	@Override
	public void onItemSelected(MainScreenView carousel, int position)
	{
		userScrolling = true;
		int page = pager.getCurrentItem();
		if (page == 1 && position + 1 == 3)
			pager.setCurrentItem(0, true);
		else if (page == 3 && position + 1 == 1)
			pager.setCurrentItem(4, true);
		else {
			pager.setCurrentItem(position + 1, true);
		}
	}

	/**
	 * Starts the touched item's activity with request code 8; its result only sets needsRefresh.
	 */
	@Override
	public void onItemTouched(ScreenItemView siv) {
		startActivityForResult(siv.getIntent(), 8);
	}

	int lastIndex = 0;
	boolean userScrolling = false;


	/**
	 * Copies the stored account array into AppState by fixed index: 0 user name, 1 email id, 7
	 * login email, 8 hashed password, 9 photo path, 10 photo status, 13 and 14 the Al and Ap
	 * values. Nothing is copied when index 8 is empty.
	 */
	public void storeAccountInfo(String[] user, String cuid)
	{
		if (user[8].equals("") == false)
		{
			AppState as = AppState.getInstance();
			as.setUserName(user[0]);
			as.setLoginHashedPassword(user[8]);
			as.setEmailId(user[1]);
			as.setLoginEmail(user[7]);
			as.setProfilePhotoPath(user[9]);
			// Index 10 must hold a decimal integer, or Integer.valueOf throws
			// NumberFormatException.
			as.setProfilePhotoStatus(Integer.valueOf(user[10]).intValue());
			as.setAl(user[13]);
			// A null client id leaves the Ak value already in AppState as it was.
			if (cuid != null)
				as.setAk(cuid);
			as.setAp(user[14]);

		}
	}
	/**
	 * Static, so it outlives a recreated instance within the process; set by onActivityResult and
	 * onCreate and cleared at the end of onResume, where it lets the cloud connect run even if the
	 * backoff interval has expired.
	 */
	private static boolean needsRefresh = false;


	/**
	 * Reads the device owner's profile display name from the Contacts provider and stores it as
	 * the account's profile name and as the session id; if the profile has no row, nothing is
	 * stored.
	 */
	protected void loadProfileName()
	{
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(ContactsContract.Profile.CONTENT_URI, new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null);
		if (c.moveToFirst()) {
			String displayName = c.getString(c.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME));
			AccountStore as = AccountStore.getInstance(getApplicationContext());
			as.setProfileDisplayName(AppState.getInstance().getEmailId(), displayName );
			AppState.setSessionId(displayName);
		}
		c.close();
	}

	public void refreshProfileButton()
	{
		if (profileTooltip != null && !startupPending)
			updateProfileButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 5 is the PIN screen started from onResume. Result 0 does nothing, -100 asks for
		// login only when no sync is busy, -101 always asks for login, and any other result counts
		// as a passed check.
		if (requestCode == 5)
		{
			if (resultCode == 0)
			{
			}
			else if (resultCode == -100)
			{
				boolean flag = false;
				// SyncUtils.busy is read while holding its monitor, so the check is ordered with
				// code that synchronizes on the same object.
				synchronized (SyncUtils.busy)
				{
					if (!SyncUtils.busy)
					{
						flag = true;
					}
				}
				if (flag) loginRequired = true;
			}
			else if (resultCode == -101)
			{
				loginRequired = true;
			}
			else
			{
				AppState as = AppState.getInstance();
				as.setFlagU(true);
				// With a cloud service and a network, the receiver's pending sync is cleared. The
				// service is then connected, or if it is already running, one text and one photo
				// ShareContext are started, each with an empty list.
				if (CloudUtils.createCloudService() != null)
				{
					if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE)
					{
						ConnectionChangeReceiver.syncPending = false;

						if (CloudUtils.createCloudService() != null && !CloudUtils.createCloudService().isRunning())
						{
							CloudUtils.createCloudService().connect(this);
						}
						else
						{
							final ShareContext shareContext = new ShareContext(CloudUtils.createCloudService(), TextCache.getInstance(getApplicationContext()), TextHandler.getInstance(), FileType.TEXT);
							shareContext.execute(new ArrayList[]{new ArrayList()});
							final ShareContext imageShareContext = new ShareContext(CloudUtils.createCloudService(), RecordStore.getInstance(getApplicationContext()), PhotoHandler.getInstance(), FileType.PHOTO);
							imageShareContext.execute(new ArrayList[]{new ArrayList()});
						}
					}
				} else {
					AccountStore as1 = AccountStore.getInstance(getApplicationContext());
					String cloudname = as1.getThirdPartyCloudName(AppState.getInstance().getEmailId());
					// Without a cloud service, the cloud chooser is offered only when no provider
					// has been set and its dialog is absent or not showing.
					if(cloudname.equals(CloudProvider.NOTSET.getLabel()))
					{
						DialogFragment newFragment = CloudInterfaceDialog.getInstance();
						if (newFragment.getDialog() == null || newFragment.getDialog().isShowing() == false)
						{
							newFragment.show(this.getFragmentManager(), "SelectCloud");
						}
					}
				}

				// An account with no profile photo path and status 0 gets a PhotoUploadTask.
				if (as.getProfilePhotoPath().isEmpty() && as.getProfilePhotoStatus() == 0)
				{
					new PhotoUploadTask().execute();
				}
				needsRefresh = true;
			}
		}
		else if (requestCode == 4)
		{
			needsRefresh = true;
		}
		else if (requestCode == 8)
		{
			needsRefresh = true;
		}
		else if (requestCode == 10)
		{
			needsRefresh = true;
		}
		else if (requestCode == 11)
		{
			// Request 11: success connects the cloud service when online; any other result shows
			// the error dialog with the Dropbox strings.
			needsRefresh = true;
			if (resultCode == RESULT_OK)
			{
				if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE)
				{
					CloudUtils.createCloudService().connect(this);
				}
			}
			else
			{
				CloudUtils.showCloudChangeDialog(this, R.string.dropbox_error_title, R.string.dropbox_error_message);
			}
		}
		else if (requestCode == 13)
		{
			needsRefresh = true;
			if (resultCode == RESULT_OK)
			{
				// Request 13 returns a chosen account name; retryCount becomes its index in
				// AccountManager's account list, the last index if names repeat.
				CloudUtils.supportEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				AccountManager am = AccountManager.get(getApplicationContext());
				Account[] accounts = am.getAccounts();
				for (int i = 0; i < accounts.length; i++) {
					if (accounts[i].name.equals(CloudUtils.supportEmail)) {
						CloudUtils.retryCount = i;
					}
				}
				if (CloudUtils.createCloudService() != null && NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {
					CloudUtils.createCloudService().connect(this);
				}
			}
			else
			{
				CloudUtils.showCloudChangeDialog(this, R.string.google_error_title, R.string.google_error_message);
			}
		}
		else if (requestCode == 14)
		{
			// nothing to do for this request
		}
		else if (requestCode == 15)
		{
			needsRefresh = true;
			// Requests 15 and 17 pass the returned data string to the cloud service, which must be
			// an ActivityStorage here or the cast throws ClassCastException.
			if (data != null)
				((ActivityStorage) CloudUtils.createCloudService()).bindActivity(data.getDataString(), this);
		}
		else if (requestCode == 17)
		{
			needsRefresh = true;
			if (data != null)
				((ActivityStorage) CloudUtils.createCloudService()).bindActivity(data.getDataString(), this);
		}
		else if (requestCode == 4)
		{
			needsRefresh = true;
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}



	@Override
	public void onClick(View v)
	{
		int id = v.getId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Unregistering first keeps the single lock watcher from being registered twice when the
		// activity is created again.
		getApplication().unregisterActivityLifecycleCallbacks(ActivityLockWatcher.getInstance());
		getApplication().registerActivityLifecycleCallbacks(ActivityLockWatcher.getInstance());
		// Static helpers get the application context so they stay valid after this activity is
		// destroyed; ConnectionChangeReceiver also holds the activity itself until onDestroy.
		ConnectionChangeReceiver.appContext = getApplicationContext();
		SyncUtils.appContext = getApplicationContext();
		PhotoHandler.context = getApplicationContext();
		BackupUtil.context = getApplicationContext();
		WebSocketManager.context = getApplicationContext();
		WebSocketManager.initTemplates();

		ConnectionChangeReceiver.activity = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



		AccountStore as = AccountStore.getInstance(MainActivity.this);
		String[] user = as.getAllUsers();
		String cuid = as.getClientUniqueID();
		setContentView(R.layout.activity_main_screen);
		findViewById(R.id.main_activity_layout).getViewTreeObserver().addOnGlobalLayoutListener(new MainLayoutListener(this));
		mainScreen = (MainScreenView)findViewById(R.id.main_screen_carousel);
		mainScreen.setOnCurrentItemChangedListener(this);
		mainScreen.setOnItemSelectedListener(this);
		pager = (ViewPager)findViewById(R.id.main_screen_pager);
		PageLoopListener pd = new PageLoopListener(this, pager);
		pager.setOnPageChangeListener(pd);
		pagerAdapter = new MessagePagerAdapter(this, pager);
		// A limit of 5 keeps every page onItemSelected can reach (0 to 4) created, whichever is
		// current.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(pagerAdapter);
		// Page 1 matches carousel item 0, the item MainScreenView starts on.
		pager.setCurrentItem(1);
		startupPending = true;
		// An empty hash or "empty_hashed1pwd" sends the user to LoginActivity; a sent verification
		// code forces login on the next onResume; otherwise the stored account is loaded into
		// AppState.
		if (user[8].equals("") || user[8].equals("empty_hashed1pwd"))
		{
			AppState as2 = AppState.getInstance();
			as2.setLoginHashedPassword("");
			as2.setEmailId("");
			as2.setLoginEmail("");
			as2.setProfilePhotoPath("");
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			// The start goes through the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getApplicationContext().startActivity(i);
			new ActivityTransitions().appearTopLeft(this);
		}
		else if(as.getVCodeStatus(user[1]) == AccountStore.VCODE_STATUS_SENT.intValue())
		{
			// Writing "empty_hashed1pwd" as the hash and resetting the code status sends the next
			// onCreate into the login branch above.
			this.loginRequired = true;
			as.setLoginHashedPwd(user[1], "empty_hashed1pwd");
			as.setVCodeStatus(user[1], AccountStore.VCODE_STATUS_DEFAULT);
		}
		else
		{
			storeAccountInfo(user, cuid);

			String profileName = as.getProfileDisplayName(AppState.getInstance().getEmailId());
			if (profileName.isEmpty())
				loadProfileName();
			else
			{
				AppState.setSessionId(profileName);
			}

			// A provider saved in this activity's preferences under "provider is set" overrides
			// the account's cloud name; the default "set" means none was saved.
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			String value = sp.getString("provider is set", "set");
			if(!value.equals("set")){
				as.setThirdPartyCloudName(AppState.getInstance().getEmailId(), value);
			}
			value = as.getThirdPartyCloudName(AppState.getInstance().getEmailId());
			if(!value.equals(CloudProvider.NOTSET.getLabel())){
				CloudUtils.currentCloud = CloudProvider.fromLabel(value);
			}

			// A bicdroidphoto launch carries data for the cloud service; clearing the intent data
			// keeps a later onCreate from handling it again.
			if (getIntent().getScheme() != null && getIntent().getScheme().equals("bicdroidphoto"))
			{
				if (CloudUtils.createCloudService() instanceof ActivityStorage && !CloudUtils.createCloudService().isRunning())
				{
					((ActivityStorage) CloudUtils.createCloudService()).bindActivity(getIntent().getDataString(), this);
				}
				needsRefresh = true;
				getIntent().setData(null);
				startupPending = false;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);

		// Adds an item with id 0 and order 1, titled with the first string from
		// ProfilePageActivity.getFormattedDatesFor.
		MenuItem item = menu.add(0, 0, 1, ProfilePageActivity.getFormattedDatesFor(this)[0]);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clears the static references so shared code stops reaching this destroyed instance.
		ConnectionChangeReceiver.activity = null;
		SyncUtils.mainActivity = null;
		if (contentObserver != null)
		getContentResolver().unregisterContentObserver(contentObserver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A power key press sets AppState's Bk flag; the next onResume clears it.
		if (keyCode == KeyEvent.KEYCODE_POWER)
		{
			AppState as = AppState.getInstance();
			as.setFlagBk(true);
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent; unlike onCreate, its data is not
		// cleared here.
		setIntent(intent);
		if (getIntent().getScheme() != null && getIntent().getScheme().equals("bicdroidphoto"))
		{
			if (CloudUtils.createCloudService() instanceof ActivityStorage && !CloudUtils.createCloudService().isRunning())
			{
				((ActivityStorage) CloudUtils.createCloudService()).bindActivity(intent.getDataString(), this);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.profile:
				Intent i = new Intent(getApplicationContext(), ProfilePageActivity.class);
				AccountStore as = AccountStore.getInstance(this.getApplicationContext());
				i.putExtra("ThirdPartyCloudName", as.getThirdPartyCloudName(AppState.getInstance().getEmailId()));
				SharedPreferences sp = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor e = sp.edit();
				// commit writes the click synchronously, so updateProfileButton stops showing the
				// hint from now on. Every item, handled or not, returns true.
				e.putBoolean("ProfilePageClickedKey", true);
				e.commit();
				if (profileTooltip != null)
					profileTooltip.dismiss();
				startActivityForResult(i, 4);
				break;
		}
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Clearing isResumed keeps updateProfileButton from showing the popup while paused.
		isResumed = false;
		if (profileTooltip != null)
			profileTooltip.dismiss();
	}

	@Override
	public void onResume()
	{

		super.onResume();
		isResumed = true;
		refreshProfileButton();
		AccountStore as = AccountStore.getInstance(this);
		String[] user = as.getAllUsers();

		if (loginRequired)
		{
			loginRequired = false;
			Intent i = new Intent(getApplicationContext(), LoginActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.getApplicationContext().startActivity(i);
			new ActivityTransitions().unzoom(this);
		}
		else {
			int vcrequire = as.getVCRequireFrequency(user[1]);
			Integer vcodestatus = as.getVCodeStatus(user[1]);
			String cuid = as.getClientUniqueID();
			storeAccountInfo(user, cuid);
			AppState as2 = AppState.getInstance();
			if (user[8].equals("") == false && user[8].equals("empty_hashed1pwd") == false)
			{
				// Connects the cloud service and registers the profile observer only when all
				// hold: the code status is not default, startup is done or Bm is true,
				// needsRefresh is set or the backoff interval indexed by vcrequire has not
				// expired, and SyncUtils reports a login. On the first resume after onCreate,
				// startupPending is still true, so with Bm false the PIN screen opens instead.
				if (!vcodestatus.equals(AccountStore.VCODE_STATUS_DEFAULT) && (!startupPending || AppState.getInstance().getBm()) && (needsRefresh || !AppState.getInstance().isExpired(AccountStore.BACKOFF_INTERVALS_MILLIS[vcrequire])) && SyncUtils.isLoggedIn()) {
					if (NetworkState.getState(getApplicationContext()) != NetworkState.NONE) {
						if (CloudUtils.createCloudService() != null && CloudUtils.createCloudService().isRunning() == false) {
							CloudUtils.createCloudService().connect(this);
						}
					}
					if (contentObserver != null)
						getContentResolver().unregisterContentObserver(contentObserver);
					// Any earlier observer is removed first so a single ContactObserver, running
					// on the main looper, watches the profile URI.
					contentObserver = new ContactObserver(this, new Handler(Looper.getMainLooper()));
					getContentResolver().registerContentObserver(ContactsContract.Profile.CONTENT_URI, true, contentObserver);
					String profileName = as.getProfileDisplayName(AppState.getInstance().getEmailId());
					if (profileName.isEmpty())
						loadProfileName();
					else {
						AppState.setSessionId(profileName);
					}

				} else if (user[6] == null || user[6].isEmpty() || user[6].equals("0")) {
					// Index 6 null, empty or "0" means no PIN yet, so the screen opens in set
					// mode; otherwise check mode. Both report back as request 5.
					Intent i = new Intent(getApplicationContext(), UserCredentialSetAndCheckActivity.class);
					i.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_SET);
					// FirstTime stays true until a pass through this method has set Bm below.
					i.putExtra("FirstTime", !AppState.getInstance().getBm());
					startActivityForResult(i, 5);
					new ActivityTransitions().slideRight(this);
				} else {


					Intent i = new Intent(getApplicationContext(), UserCredentialSetAndCheckActivity.class);
					i.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_CHECK);
					i.putExtra("FirstTime", !AppState.getInstance().getBm());
					startActivityForResult(i, 5);
					new ActivityTransitions().slideRight(this);
				}
				as2.setFlagU(false);
			}
			if (user[8].equals("") == false && user[8].equals("empty_hashed1pwd") == false) {

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("EmailID", user[1]);
				map.put("NormalHashedpwd0", user[3]);
				map.put("loginhashed1pwd", user[8]);
				map.put("ClientUniqueID", cuid);
				final UserDatabaseHelper udh = UserDatabaseHelper.getInstance(getApplicationContext());
				// Locks the shared helper instance so this save does not interleave with other
				// code synchronizing on it.
				synchronized (udh) {
					udh.saveUser(map);
				}

			}
			if (user[8].equals("") == false && user[8].equals("empty_hashed1pwd") == false)
			{
				AppState.getInstance().setBm(true);
				Intent i = new Intent(getApplicationContext(), PushService.class);
				i.putExtra("MainProcessOnKey", AppState.getInstance().getBm());
				this.startService(i);
			}
			// Registers this instance with SyncUtils and resets the per-resume state: needsRefresh
			// and startupPending cleared, Bl set to -1, Bk cleared.
			SyncUtils.currentActivity = this;
			SyncUtils.mainActivity = this;
			needsRefresh = false;
			startupPending = false;
			AppState.getInstance().setBl(-1L);
			AppState.getInstance().setFlagBk(false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("setpin", needsRefresh);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Cleared only while it still points at a MainActivity, so another activity that has taken
		// it keeps it.
		if (SyncUtils.currentActivity instanceof MainActivity)
			SyncUtils.currentActivity = null;
	}



}
