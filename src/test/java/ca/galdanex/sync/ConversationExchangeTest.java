package ca.galdanex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ca.galdanex.camera.AndroidCameraActivity;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.AppTestRunner;
import ca.galdanex.camera.CameraActivityTest;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.FullScreenSecureActivity;
import ca.galdanex.camera.ImageEditActivity;
import ca.galdanex.camera.LoginActivity;
import ca.galdanex.camera.Message2;
import ca.galdanex.camera.R;
import ca.galdanex.camera.ServerAccount;
import ca.galdanex.stubs.server.ReplacementServer;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Two accounts on the replacement server: Ann writes in the conversation screen over her socket,
 * and Dan's device gets the text from the server, stores it and shows it.
 */
@RunWith(AppTestRunner.class)
public class ConversationExchangeTest {
	static final String ANN = "ann.b@example.com", DAN = "dan.c@example.com", PASSWORD = "Pass2026";
	static final String ann = "ann_b_example_com", dan = "dan_c_example_com";
	ReplacementServer server;
	WebSocketManager annSocket;

	@Before
	public void setUp() throws Exception {
		server = ServerExchangeTest.startWithTwoAccounts();
	}

	@After
	public void tearDown() {
		ServerExchangeTest.stop(server, annSocket);
	}

	/** A fresh device of the account, logged in with its keys (and so its own user row) and session. */
	static void device(String email, String id) throws Exception {
		ServerExchangeTest.device(email);
		String[] user = ca.galdanex.camera.AccountStore.getInstance(CloudTestAccount.context()).getLoggedInUsers();
		SyncUtils.setSession(user[1], user[8], user[3], user[1]); // as the PIN screen's Continue does
	}

	/** Ann and Dan become contacts: Ann invites, Dan accepts, and each device learns the other. */
	static void makeContacts() throws Exception {
		ServerExchangeTest.device(ANN);
		DatabaseHelper.getInstance(CloudTestAccount.context()).upsertUserWithType(DAN, DAN, null, 3);
		new MessageListWithErrorTask().runTask();
		ServerExchangeTest.device(DAN);
		new CredentialCheckTask().runTask();
		DatabaseHelper.getInstance(CloudTestAccount.context()).updateUserType(ANN, 4);
		new MessageListTask().runTask();
		new CredentialCheckTask().runTask();
	}

	static ContactMessageActivity2 openChat(String vf, String owner, String other) {
		Intent intent = new Intent(CloudTestAccount.context(), ContactMessageActivity2.class);
		intent.putExtra("VFNAME", vf);
		intent.putExtra("OWNER", owner);
		intent.putExtra("DISPLAYNAME", other);
		intent.putExtra("RECIPIENT", new String[] {ann, dan});
		intent.putExtra("RECIPIENTCOLOR", new String[] {"#33B5E5", "#FFFFFF"});
		intent.putExtra("DEFAULTSETTING", "-1|-1|");
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	/**
	 * Ann and Dan as contacts, and Ann's device with their new conversation (its key made and
	 * posted) and her socket open; returns the conversation's name.
	 */
	static String annWithConversation() throws Exception {
		makeContacts();
		device(ANN, ann);
		new CredentialCheckTask().runTask();
		DatabaseHelper db = DatabaseHelper.getInstance(CloudTestAccount.context());
		ArrayList<String> to = new ArrayList<String>(Arrays.asList(dan));
		String vf = DatabaseHelper.buildHashedName(ann, to, 0);
		db.shareVfWithRecipients(ann, vf, 0, "Dan", 0, "", to, new ArrayList<String>(Arrays.asList("#33B5E5")),
				new ArrayList<String>(), -1, -1L);
		new ShareSyncTask().runTask(); // posts the conversation's key status strings and makes its key
		assertTrue(DatabaseHelper.hasAesKey(CloudTestAccount.context(), vf, ann));

		WebSocketManager.loginMode = 1; // Ann's socket in password mode, which leaves the server's echo of her shares to the sync socket of this process (her rows stay pending)
		WebSocketManager.getInstance(CloudTestAccount.context()).connect(SyncUtils.getPushLink(0), null, "0",
				LoginActivity.hashCredentialsSalted(ca.galdanex.camera.AppState.getInstance().getNormalHashedPassword(),
						ca.galdanex.camera.AppState.getInstance().getLoginHashedPassword()));
		ServerAccount.waitFor(() -> WebSocketManager.getInstance(CloudTestAccount.context()).isConnected());
		return vf;
	}

	@Test
	public void textWrittenByOneAccountIsStoredAndShownByTheOther() throws Exception {
		String vf = annWithConversation();
		ContactMessageActivity2 chat = openChat(vf, ann, "Dan");
		((EditText) chat.findViewById(R.id.et_sendmessage2)).setText("hi dan");
		chat.findViewById(R.id.btn_send2).performClick();
		ServerAccount.waitFor(() -> !server.state().contents.isEmpty());
		annSocket = WebSocketManager.instance;
		WebSocketManager.instance = null;

		device(DAN, dan);
		new ShareSyncTask().runTask(); // Dan's device gets the conversation and its key
		new ContactMessageLoadTask().runTask(); // and the text the server holds for it
		ContactMessageActivity2 danChat = openChat(vf, ann, "Ann");
		ListView list = danChat.findViewById(R.id.listview);
		ServerAccount.waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(((Message2) list.getAdapter().getItem(0)).isOutgoing()); // someone else's
		danChat.findViewById(R.id.switch_encrypt_decrypt).performClick();
		TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent);
		content.performClick();
		assertEquals("hi dan", content.getText().toString());
		// Dan's view record reaches the server (ServerAckTask: PostViewRecord) ...
		ServerAccount.waitFor(() -> {
			synchronized (server.state()) {
				return server.state().contents.values().iterator().next().viewRecords.containsKey(dan);
			}
		});

		// ... and Ann, back on her device, sees her text read once by Dan.
		device(ANN, ann);
		new ShareSyncTask().runTask();
		new ContactMessageLoadTask().runTask();
		ContactMessageActivity2 annChat = openChat(vf, ann, "Dan");
		ListView annList = annChat.findViewById(R.id.listview);
		ServerAccount.waitFor(() -> annList.getAdapter().getCount() == 1);
		new OwnerMessageLoadTask().execute();
		ServerAccount.waitFor(() -> ((TextView) annList.getAdapter().getView(0, null, annList)
				.findViewById(R.id.tv_status)).getText().toString().equals("R:1"));
	}

	/** Ann's socket is put aside; Dan's device gets the conversation and its key, its contents and their files. */
	private void danReceives() throws Exception {
		annSocket = WebSocketManager.instance;
		WebSocketManager.instance = null;
		device(DAN, dan);
		new ShareSyncTask().runTask();
		new ContactMessageLoadTask().runTask();
		new MessageSyncTask().runTask(); // QFileDownload
	}

	/** A file Ann picks is uploaded (file server, then its record) and downloaded on Dan's device. */
	@Test
	public void fileSentByOneAccountIsUploadedAndDownloadedByTheOther() throws Exception {
		String vf = annWithConversation();
		ContactMessageActivity2 chat = openChat(vf, ann, "Dan");
		java.io.File file = new java.io.File(chat.getCacheDir(), "plan.txt");
		java.nio.file.Files.write(file.toPath(), "meet at noon".getBytes());
		chat.findViewById(R.id.grid_file_btn).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
		ServerAccount.waitFor(() -> {
			synchronized (server.state()) {
				return !server.state().files.isEmpty() && !server.state().contents.isEmpty();
			}
		});
		byte[] uploaded;
		synchronized (server.state()) {
			uploaded = server.state().files.values().iterator().next();
		}
		danReceives();
		android.database.Cursor row = DatabaseHelper.getInstance(CloudTestAccount.context()).getReadableDatabase()
				.rawQuery("SELECT QPATH, QCONTENTNAME FROM QCONTENTTABLE WHERE QCONTENTTYPE=4 AND CONTENTOWNER=?", new String[] {ann});
		assertTrue(row.moveToFirst());
		assertEquals("plan.txt", row.getString(1));
		assertTrue(Arrays.equals(uploaded, java.nio.file.Files.readAllBytes(new java.io.File(row.getString(0) + ".bdf").toPath())));
		row.close();
	}

	/**
	 * A picture Ann picks from the gallery and a photo she takes with the conversation's camera are
	 * uploaded (file, then record) and reach Dan's device, which lists them and opens each full screen.
	 */
	@Test
	public void picturesSentByOneAccountAreListedAndOpenedByTheOther() throws Exception {
		String vf = annWithConversation();
		ContactMessageActivity2 chat = openChat(vf, ann, "Dan");
		java.io.File picture = new java.io.File(chat.getCacheDir(), "beach.jpg");
		java.nio.file.Files.write(picture.toPath(), CameraActivityTest.jpeg(64, 48));
		chat.findViewById(R.id.grid_picture_btn).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Intent edit = shadowOf(chat).getNextStartedActivity();
		ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		ServerAccount.waitFor(() -> server.state().contents.size() == 1);

		CameraActivityTest.addCameras();
		chat.findViewById(R.id.grid_camera_btn).performClick();
		Intent cameraIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityController<AndroidCameraActivity> camera = CameraActivityTest.openCamera(cameraIntent);
		CameraActivityTest.pressShutter(camera.get());
		ServerAccount.waitFor(() -> !AppState.getInstance().isFaceDetectionPending()); // face detection done
		editor = CameraActivityTest.openEditor(camera);
		editor.findViewById(R.id.btnOK).performClick();
		CameraActivityTest.returnFromEditor(camera, editor);
		shadowOf(chat).receiveResult(cameraIntent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
		ServerAccount.waitFor(() -> server.state().contents.size() == 2);
		danReceives();
		ContactMessageActivity2 danChat = openChat(vf, ann, "Ann");
		ListView list = danChat.findViewById(R.id.listview);
		ServerAccount.waitFor(() -> list.getAdapter().getCount() == 2);
		danChat.findViewById(R.id.switch_encrypt_decrypt).performClick();
		for (int i = 0; i < 2; i++) {
			android.view.View image = list.getAdapter().getView(i, null, list).findViewById(R.id.iv_image);
			ServerAccount.waitFor(image::hasOnClickListeners); // its thumbnail decoded
			image.performClick();
			FullScreenSecureActivity viewer = Robolectric.buildActivity(FullScreenSecureActivity.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
			assertTrue(((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) viewer
					.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap() != null);
		}
		ServerAccount.waitFor(() -> { // Dan's view records reach the server (ServerAckTask)
			synchronized (server.state()) {
				return server.state().contents.values().stream().allMatch(c -> c.viewRecords.containsKey(dan));
			}
		});
	}

	/**
	 * Ann holds the talk button for 3 s; the clip that the phone's recorder writes (AMR) is uploaded,
	 * downloaded on Dan's device, listed in his conversation and opened in its player.
	 */
	@Test
	public void voiceClipRecordedByOneAccountIsListedAndPlayedByTheOther() throws Exception {
		String vf = annWithConversation();
		ContactMessageActivity2 chat = openChat(vf, ann, "Dan");
		chat.findViewById(R.id.ivPopUp).performClick();
		android.view.View talk = chat.findViewById(R.id.btn_startrecording);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		java.lang.reflect.Field sender = ContactMessageActivity2.class.getDeclaredField("messageSender");
		sender.setAccessible(true);
		java.lang.reflect.Field recorder = sender.getType().getDeclaredField("recorder");
		recorder.setAccessible(true);
		String recorded = shadowOf((MediaRecorder) recorder.get(sender.get(chat))).getOutputPath();
		byte[] clip = new byte[6 + 150 * 32]; // the recorder's AMR: header, then 150 frames of 20 ms
		System.arraycopy("#!AMR\n".getBytes(), 0, clip, 0, 6);
		for (int frame = 6; frame < clip.length; frame += 32) {
			clip[frame] = 0x3C;
		}
		java.nio.file.Files.write(new java.io.File(recorded).toPath(), clip);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 0, 0, 0));
		ServerAccount.waitFor(() -> {
			synchronized (server.state()) {
				return !server.state().files.isEmpty() && !server.state().contents.isEmpty();
			}
		});
		danReceives();
		android.database.Cursor row = DatabaseHelper.getInstance(CloudTestAccount.context()).getReadableDatabase()
				.rawQuery("SELECT QPATH FROM QCONTENTTABLE WHERE QCONTENTTYPE=1 AND CONTENTOWNER=?", new String[] {ann});
		assertTrue(row.moveToFirst());
		String clipPath = row.getString(0) + ".amr";
		row.close();
		assertTrue(Arrays.equals(clip, java.nio.file.Files.readAllBytes(new java.io.File(clipPath).toPath())));
		ArrayList<DataSource> played = new ArrayList<DataSource>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> { // the phone's player reads the clip
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		ContactMessageActivity2 danChat = openChat(vf, ann, "Ann");
		ListView list = danChat.findViewById(R.id.listview);
		ServerAccount.waitFor(() -> list.getAdapter().getCount() == 1);
		danChat.findViewById(R.id.switch_encrypt_decrypt).performClick();
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent).performClick();
		assertEquals(Arrays.asList(DataSource.toDataSource(clipPath)), played);
	}
}
