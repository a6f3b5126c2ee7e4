/*
 * Follows a gallery picture from the picture button, through ImageEditActivity, into the store.
 * The test writes a 64x48 JPEG, returns it as the picker result, builds the editor from the intent
 * the chat starts, confirms it, and hands the editor's result back to the chat. It then reads the
 * content-type 0 row of this conversation and checks it was recorded under this device's source
 * key. It checks that the .bdq file is not a plain JPEG, and that decrypting its body with the
 * stored conversation key gives a JPEG again.
 */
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

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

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
		// A real, small JPEG is written so the editor has an image it can decode.
		Files.write(picture.toPath(), CameraActivityTest.jpeg(64, 48));

		chat.findViewById(R.id.grid_picture_btn).performClick();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent edit = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is built from the captured intent, since Robolectric does not start
		// activities between built instances.
		ImageEditActivity editor = Robolectric.buildActivity(ImageEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btnOK).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The editor's result code and intent are passed back to the chat by hand, as the system
		// would on finish.
		shadowOf(chat).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Cursor row = DatabaseHelper.getInstance(chat).getReadableDatabase().rawQuery(
				"SELECT QPATH, QSOURCEMEMO FROM QCONTENTTABLE WHERE QCONTENTTYPE=0 AND VFNAME=?", new String[] {SyncUtils.getSecretHash()});
		assertTrue(row.moveToFirst());
		assertEquals(AppState.getInstance().buildKey(), row.getString(1));
		String stored = row.getString(0) + ".bdq";
		row.close();
		assertFalse(CameraActivityTest.isJpeg(Files.readAllBytes(new File(stored).toPath())));
		// The fourth header field holds the number that selects which stored conversation key
		// decrypts this file.
		long index = Long.valueOf((String) FileHelper.parseHeaderFields(stored).get(3));
		assertTrue(CameraActivityTest.isJpeg(FileHelper.decryptFileBody(QSystem.decryptKeyFromStore(chat, SyncUtils.getSecretHash(), AppState.getInstance().getUserName(), index), stored)));
		// Exactly one list row means the picture was added once.
		assertEquals(1, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
