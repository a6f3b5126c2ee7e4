package ca.galdanex.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ca.galdanex.camera.AppTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.MainActivity;
import ca.galdanex.camera.NoteEdit;
import ca.galdanex.camera.PhotoDatabase;
import ca.galdanex.camera.PhotoInfo;
import ca.galdanex.camera.QNoteActivity;
import ca.galdanex.camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class CloudBackupTest {
	static final byte[] PHOTO = { 1, 2, 3, 4, 5 };

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	/** Passes the PIN check that the main screen asks for when it resumes, and returns to it. */
	private static void passPin(ActivityController<MainActivity> main) {
		ShadowActivity.IntentForResult pin = shadowOf(main.get()).getNextStartedActivityForResult();
		main.pause();
		shadowOf(main.get()).receiveResult(pin.intent, Activity.RESULT_OK, new Intent());
		main.resume();
	}

	/** The device's cloud is chosen and signed in; the app is opened and connects. */
	private static ActivityController<MainActivity> startDevice() {
		CloudTestAccount.chooseSignedInCloud(CloudProvider.GoogleDrive, "drive");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		passPin(main);
		CloudTestAccount.waitFor(() -> !FileType.PHOTO.getCustomPath().isEmpty());
		return main;
	}

	private static NoteEdit open(Intent intent) {
		return Robolectric.buildActivity(NoteEdit.class, intent).setup().get();
	}

	private static Intent newNote() {
		return new Intent(CloudTestAccount.context(), NoteEdit.class).putExtra("type", 0);
	}

	private static void write(NoteEdit edit, String title, String body) {
		((EditText) edit.findViewById(R.id.title)).setText(title);
		((EditText) edit.findViewById(R.id.body)).setText(body);
		edit.findViewById(R.id.save_btn).performClick();
	}

	/** The notes list's intent for the note with this title, or null when it is not listed. */
	private static Intent listed(String title) {
		QNoteActivity list = Robolectric.buildActivity(QNoteActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.list);
		shadowOf(rows).populateItems();
		for (int i = 0; i < rows.getCount(); i++)
			if (((String[]) rows.getItemAtPosition(i))[1].equals(title)) {
				shadowOf(rows).performItemClick(i);
				return shadowOf(list).getNextStartedActivity();
			}
		return null;
	}

	private static String[] photoEntry() {
		String[] entry = new String[RecordField.COLUMN_COUNT];
		entry[RecordField.ID.getIndex()] = "7";
		entry[RecordField.SOURCE.getIndex()] = AppState.getInstance().buildKey();
		entry[RecordField.TITLE.getIndex()] = "IMG_7";
		return entry;
	}

	private static File photoFile() {
		return PhotoHandler.getInstance().getFile(photoEntry(), FileType.PHOTO.getExtension());
	}

	/** A photo the camera has stored: its encrypted file and its record, not yet backed up. */
	private static void takePhoto() throws IOException {
		FileOutputStream out = new FileOutputStream(photoFile());
		out.write(PHOTO);
		out.close();
		PhotoInfo info = new PhotoInfo();
		info.tableName = AppState.getInstance().getUserName();
		info.photoId = 7;
		info.photoName = "IMG_7";
		info.photoPath = photoFile().getPath();
		info.takenTime = "2026-03-01 10:00:00";
		info.accessTime = info.takenTime;
		info.sourceMemo = photoEntry()[RecordField.SOURCE.getIndex()];
		info.syncStatus = 0;
		info.thumbDlStatus = 0;
		info.photoType = 0;
		info.groupId = -1;
		PhotoDatabase.getInstance(CloudTestAccount.context()).insertRecord(info);
	}

	private static ArrayList photoRecords(int status) {
		return RecordStore.getInstance(CloudTestAccount.context()).query(status);
	}

	/**
	 * Notes and photos written on one device go to the chosen cloud; a second device of the account
	 * restores them; a note deleted on one device is removed from the cloud and, at the next
	 * listing, from the other device.
	 */
	@Test
	public void backupRestoresOnSecondDeviceAndDeletionsFollow() throws IOException {
		TextCache notes = TextCache.getInstance(CloudTestAccount.context());
		takePhoto();
		ActivityController<MainActivity> main = startDevice();
		write(open(newNote()), "Groceries", "milk");
		write(open(newNote()), "Old", "to go");
		open(listed("Old")).findViewById(R.id.delete_btn).performClick();
		// Locked and opened again: past the PIN the pending photo goes up too.
		main.get().onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
		main.pause().resume();
		passPin(main);
		CloudTestAccount.waitFor(() -> photoRecords(2).size() == 1 && notes.query(2).size() == 1 && notes.query(3).isEmpty());

		shadowOf(android.os.Looper.getMainLooper()).idle(); // the first device's last results reach it
		CloudTestAccount.newDevice();
		CloudTestAccount.signIn();
		TextCache restored = TextCache.getInstance(CloudTestAccount.context());
		assertFalse(photoFile().exists());
		startDevice();
		CloudTestAccount.waitFor(() -> photoRecords(2).size() == 1 && listed("Groceries") != null);
		assertNull(listed("Old"));
		assertEquals("milk", ((EditText) open(listed("Groceries")).findViewById(R.id.body)).getText().toString());
		assertArrayEquals(PHOTO, NoteEdit.readFile(photoFile().getPath()).getBytes());

		// The first device deletes the note (its MessageFilterTask removes the cloud entry); the
		// next listing here (the periodic sync or the server's re-list message) drops it.
		StorageBase cloud = CloudUtils.createCloudService();
		String[] note = (String[]) restored.query(2).get(0);
		File noteFile = TextHandler.getInstance().getFile(note, FileType.TEXT.getExtension());
		assertTrue(noteFile.exists());
		assertTrue(cloud.delete2(FileType.TEXT.getRemoteFolder(),
				BackupUtil.buildVersionedEntryKey(note, BackupUtil.separator, FileType.TEXT.getExtension()), FileType.TEXT));
		new SyncUploadTask(cloud, restored, TextHandler.getInstance(), FileType.TEXT).execute();
		CloudTestAccount.waitFor(() -> !noteFile.exists());
		assertNull(listed("Groceries"));
	}
}
