package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ca.galdanex.stubs.server.ReplacementServer;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.VcrDatabase;
import ca.galdanex.sync.WebSocketManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Code recovery by video check (VCRActivity) against the replacement server, from the PIN screen.
 */
@RunWith(AppTestRunner.class)
public class VcrRecoveryTest {
	static final String PIN = "Code2026ab";
	static final String TEMP_PASSWORD = "tmp1234";
	static final Uri VIDEO = Uri.parse("content://ca.galdanex.test.video/VID_1.mp4");

	ServerAccount account;
	ReplacementServer server;
	ActivityController<VCRActivity> vcrController;
	VCRActivity vcr;

	/** The camera app's side of the capture intent: the recorded clip. */
	public static class CameraVideos extends ContentProvider {
		static boolean deleted;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {uri.getLastPathSegment()});
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			deleted = true;
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return "video/mp4";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		account = new ServerAccount();
		server = account.server;
		context().deleteDatabase("VCRDATABASE");
		account.logIn();
		SyncUtils.appContext = context(); // as MainActivity, under the login and PIN screens, sets it
		// The local data centre and its push link, as LoginService and GetPushServerUrlRequest cache them.
		int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
		DatabaseHelper db = DatabaseHelper.getInstance(context());
		db.replaceDataCenter(0, System.currentTimeMillis());
		db.updateDataCenterLink(0, "wss://127.0.0.1:" + (port + 2));
	}

	@After
	public void tearDown() {
		WebSocketManager.loginMode = WebSocketManager.connectedMode = 0;
		WebSocketManager.stopWatchdog();
		WebSocketManager.getInstance(context()).disconnect();
		if (vcrController != null)
			vcrController.destroy();
		VCRActivity.busy = VCRActivity.cancelRequested = VCRActivity.processingVideo = false;
		VCRActivity.pendingPhotos = new ArrayList();
		VCRActivity.videoPath = null;
		VCRActivity.savedRandomDigits = null;
		VCRActivity.setRandomDigits(null);
		VCRActivity.progressCount = 0;
		SyncUtils.accountId = null;
		account.stop();
		context().deleteDatabase("VCRDATABASE");
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The stored job, or an empty map. */
	static HashMap<String, String> job() {
		VcrDatabase db = VcrDatabase.getInstance(context());
		synchronized (db) {
			return db.getJob();
		}
	}

	static int status() {
		return Integer.valueOf(job().get("VCRSTATUS"));
	}

	void click(int id) {
		View view = vcr.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	void type(int id, String text) {
		((EditText) vcr.findViewById(id)).setText(text);
	}

	String text(int id) {
		return ((TextView) vcr.findViewById(id)).getText().toString();
	}

	void waitForView(final int id) {
		ServerAccount.waitFor(() -> vcr.findViewById(id) != null && vcr.findViewById(id).isShown());
	}

	/**
	 * The PIN screen as MainActivity opens it after the first login, to set the code (MODE_SET); it
	 * posts the keys with BetaKeyUpdateTask.
	 */
	void setCodeOnPinScreen() {
		Intent intent = new Intent(context(), UserCredentialSetAndCheckActivity.class);
		intent.putExtra("PinMode", UserCredentialSetAndCheckActivity.MODE_SET);
		UserCredentialSetAndCheckActivity pin = Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class, intent)
				.setup().get();
		pin.pinInput.setText(PIN);
		pin.confirmPinInput.setText(PIN);
		pin.savePinButton.performClick();
		AccountStore store = AccountStore.getInstance(context());
		ServerAccount.waitFor(() -> store.getVCodeStatus(store.getLoggedInUsers()[1])
				== AccountStore.VCODE_STATUS_FAILED.intValue());
		assertNotNull(server.state().find(ServerAccount.EMAIL).cipherKey);
	}

	/** The code is forgotten: the PIN screen in check mode, "recover code" opens VCRActivity. */
	void openRecovery() {
		SyncUtils.accountId = null;
		SyncUtils.clearKeys();
		UserCredentialSetAndCheckActivity pin = Robolectric.buildActivity(UserCredentialSetAndCheckActivity.class)
				.setup().get();
		pin.findViewById(R.id.recover_button).performClick();
		Intent started = shadowOf(pin).getNextStartedActivity();
		assertEquals(VCRActivity.class.getName(), started.getComponent().getClassName());
		vcrController = Robolectric.buildActivity(VCRActivity.class, started).setup();
		vcr = vcrController.get();
	}

	/** From the start page (-3) through the warning to a new job on the server (0). */
	void startJob() {
		click(R.id.vcr_button);
		click(R.id.vcr_warning_ok_button);
		waitForView(R.id.vcr_password_et);
		assertEquals(0, status());
		assertTrue(server.state().jobs.containsKey(Long.valueOf(job().get("VCRJOBID"))));
	}

	/** The temporary password (0 -> 1): the identify pages follow. */
	void setTemporaryPassword() {
		type(R.id.vcr_password_et, TEMP_PASSWORD);
		type(R.id.vcr_confirm_password_et, TEMP_PASSWORD);
		click(R.id.vcr_set_up_password_ok_button);
		assertEquals(1, status());
	}

	/** The identify pages: five digits with their countdown, then the video, copied into parts. */
	String recordVideo() {
		click(R.id.vcr_identify_proceed);
		click(R.id.vcr_generate_random_digits);
		String digits = text(R.id.vcr_random_number);
		assertTrue(digits, digits.matches("[0-9]{5}"));
		click(R.id.vcr_take_photo_take);
		ShadowActivity.IntentForResult capture = shadowOf(vcr).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());

		// Two parts: a little over the 5 MB part size.
		byte[] clip = new byte[VCRActivity.maxVideoSize.intValue() + 4096];
		clip[0] = 7;
		shadowOf(context().getContentResolver()).registerInputStream(VIDEO, new ByteArrayInputStream(clip));
		Robolectric.setupContentProvider(CameraVideos.class, VIDEO.getAuthority());
		CameraVideos.deleted = false;
		shadowOf(vcr).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(VIDEO));
		waitForView(R.id.vcr_video_submit);
		assertTrue(CameraVideos.deleted);
		assertTrue(text(R.id.vcr_video_rn).contains(digits));
		return digits;
	}

	/** Submits the reviewed video in its parts: the job is then submitted (3). */
	long submitVideo() {
		click(R.id.vcr_video_submit);
		ServerAccount.waitFor(() -> status() == 3);
		long jobId = Long.valueOf(job().get("VCRJOBID"));
		assertEquals(2, server.state().jobs.get(jobId).videos.size());
		return jobId;
	}

	@Test
	public void recoversTheCodeSetOnThePinScreen() {
		setCodeOnPinScreen();
		openRecovery();
		startJob();
		setTemporaryPassword();
		recordVideo();
		long jobId = submitVideo();

		// Not yet reviewed: the check leaves the job submitted.
		click(R.id.vcr_button);
		ServerAccount.waitFor(() -> !VCRActivity.busy);
		assertEquals(3, status());
		assertTrue(text(R.id.vcr_text).contains(context().getString(R.string.vcr_request_not_handle)));

		assertTrue(server.review(jobId, true));
		click(R.id.vcr_button);
		waitForView(R.id.vcr_verify_password_et);
		assertEquals(4, status());

		type(R.id.vcr_verify_password_et, TEMP_PASSWORD);
		click(R.id.vcr_verify_password_ok_button);
		ServerAccount.waitFor(() -> !VCRActivity.busy);
		assertEquals(6, status());
		assertEquals(PIN, text(R.id.vcr_text));

		click(R.id.vcr_button);
		assertTrue(job().isEmpty());
		assertTrue(vcr.isFinishing());
	}

	/**
	 * The review's outcome reaches the device over the VCR socket (message 9 moves 3 to 4); a wrong
	 * password on page 4 makes no key pair; "start over" there cancels the job on the server.
	 */
	@Test
	public void socketMovesJobToPasswordPageWhereStartOverCancels() {
		setCodeOnPinScreen();
		openRecovery();
		ServerAccount.waitFor(() -> WebSocketManager.getInstance(context()).isConnected());
		assertEquals(1, WebSocketManager.connectedMode);
		startJob();
		setTemporaryPassword();
		recordVideo();
		long jobId = submitVideo();

		assertTrue(server.review(jobId, true));
		ServerAccount.waitFor(() -> status() == 4);
		vcrController.pause().resume();
		assertNotNull(vcr.findViewById(R.id.vcr_verify_password_et));

		type(R.id.vcr_verify_password_et, "wrong1");
		click(R.id.vcr_verify_password_ok_button);
		assertNotNull(((EditText) vcr.findViewById(R.id.vcr_verify_password_et)).getError());
		assertNull(job().get("VCRPRIVATEKEY"));
		assertFalse(VCRActivity.busy);

		click(R.id.vcr_start_over_button);
		ServerAccount.waitFor(() -> !VCRActivity.busy);
		assertTrue(job().isEmpty());
		assertFalse(server.state().jobs.containsKey(jobId));
		assertEquals(context().getString(R.string.Continue), text(R.id.vcr_button));
	}

	/**
	 * The temporary password needs four characters and its confirmation; a discarded video goes
	 * back to the identify page; a rejected job fails (-1) and "start over" wipes it.
	 */
	@Test
	public void rejectedJobFailsAndStartsOver() {
		setCodeOnPinScreen();
		openRecovery();
		startJob();
		type(R.id.vcr_password_et, "abc");
		type(R.id.vcr_confirm_password_et, "abc");
		click(R.id.vcr_set_up_password_ok_button);
		assertNotNull(((EditText) vcr.findViewById(R.id.vcr_password_et)).getError());
		type(R.id.vcr_password_et, TEMP_PASSWORD);
		click(R.id.vcr_set_up_password_ok_button);
		assertNotNull(((EditText) vcr.findViewById(R.id.vcr_confirm_password_et)).getError());
		assertEquals(0, status());

		type(R.id.vcr_confirm_password_et, TEMP_PASSWORD);
		click(R.id.vcr_set_up_password_ok_button);
		assertEquals(1, status());

		recordVideo();
		click(R.id.vcr_video_discard);
		assertTrue(VCRActivity.pendingPhotos.isEmpty());
		assertEquals(1, status());
		recordVideo();
		long jobId = submitVideo();

		assertTrue(server.review(jobId, false));
		click(R.id.vcr_button);
		ServerAccount.waitFor(() -> !VCRActivity.busy);
		assertEquals(-1, status());
		assertEquals(context().getString(R.string.vcr_fail_text), text(R.id.vcr_text));
		click(R.id.vcr_button);
		assertTrue(job().isEmpty());
		assertEquals(context().getString(R.string.Continue), text(R.id.vcr_button));
	}
}
