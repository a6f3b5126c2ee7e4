package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ChatPictureTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		WebSocketManager.initTemplates();
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	/** A gallery picture goes through the editor and is stored encrypted with the conversation key. */
	@Test
	public void galleryPictureIsEditedAndStoredEncrypted() throws IOException {
		ContactMessageActivity2 chat = ChatTextTest.open();
		File picture = new File(chat.getCacheDir(), "beach.jpg");
		Files.write(picture.toPath(), CameraActivityTest.jpeg(64, 48));

		chat.findViewById(R.id.grid_picture_btn).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent edit = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
		ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertStoredEncryptedAndListed(chat, SyncUtils.getSecretHash(), AppState.getInstance().getArValue());
	}

	/** The conversation's one photo: stored under this device's source, encrypted with the conversation's key, listed. */
	private static void assertStoredEncryptedAndListed(ContactMessageActivity2 chat, String vf, String owner) throws IOException {
		Cursor row = DatabaseHelper.getInstance(chat).getReadableDatabase().rawQuery(
				"SELECT QPATH, QSOURCEMEMO FROM QCONTENTTABLE WHERE QCONTENTTYPE=0 AND VFNAME=?", new String[] {vf});
		assertTrue(row.moveToFirst());
		assertEquals(AppState.getInstance().buildKey(), row.getString(1));
		String stored = row.getString(0) + ".bdq";
		row.close();
		assertFalse(CameraActivityTest.isJpeg(Files.readAllBytes(new File(stored).toPath())));
		long index = Long.valueOf((String) FileHelper.parseHeaderFields(stored).get(3));
		assertTrue(CameraActivityTest.isJpeg(FileHelper.decryptFileBody(QSystem.decryptKeyFromStore(chat, vf, owner, index), stored)));
		assertEquals(1, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/**
	 * A photo from the camera button of a conversation with a contact (the camera stores nothing
	 * for the account's own folder): the camera stores it encrypted with the conversation's key,
	 * and the conversation lists it and queues its upload.
	 */
	@Test
	public void cameraPhotoIsStoredWithTheConversationKeyAndListed() throws IOException {
		String owner = AppState.getInstance().getArValue();
		ArrayList<String> to = new ArrayList<String>(Arrays.asList("dan01"));
		String vf = DatabaseHelper.buildHashedName(owner, to, 0);
		DatabaseHelper db = DatabaseHelper.getInstance(CloudTestAccount.context());
		db.shareVfWithRecipients(owner, vf, 0, "Dan", 0, "", to, new ArrayList<String>(Arrays.asList("#33B5E5")),
				new ArrayList<String>(), -1, -1L);
		db.saveAesKey(vf, owner, QSystem.encryptKeyBuf(SyncUtils.getKeyA(), SyncUtils.getKeyB(),
				QSystem.genKeyBuf("5", "vstring", QSystem.loadDhParams(CloudTestAccount.context())), SyncUtils.getLoginHash()));
		Intent open = new Intent(CloudTestAccount.context(), ContactMessageActivity2.class).putExtra("VFNAME", vf)
				.putExtra("OWNER", owner).putExtra("DISPLAYNAME", "Dan").putExtra("DEFAULTSETTING", "-1|-1")
				.putExtra("RECIPIENT", new String[] {"dan01"}).putExtra("RECIPIENTCOLOR", new String[] {"#33B5E5"});
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, open).setup().get();
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		CameraActivityTest.addCameras();

		chat.findViewById(R.id.grid_camera_btn).performClick();
		Intent cameraIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		ActivityController<AndroidCameraActivity> camera = CameraActivityTest.openCamera(cameraIntent);
		CameraActivityTest.pressShutter(camera.get());
		background.remove(0).run(); // face detection
		shadowOf(Looper.getMainLooper()).idle();
		ImageEditActivity editor = CameraActivityTest.openEditor(camera);
		editor.findViewById(R.id.btnOK).performClick();
		CameraActivityTest.returnFromEditor(camera, editor);
		shadowOf(chat).receiveResult(cameraIntent, shadowOf(camera.get()).getResultCode(), shadowOf(camera.get()).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		assertStoredEncryptedAndListed(chat, vf, owner);
		assertEquals(2, background.size()); // its upload (ContentUploadTask), then its thumbnail
	}
}
