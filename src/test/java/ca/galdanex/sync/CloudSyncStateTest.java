package ca.galdanex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import ca.galdanex.camera.AppTestRunner;

import ca.galdanex.camera.AppState;
import ca.galdanex.camera.NoteEdit;
import ca.galdanex.camera.R;

import java.io.File;
import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class CloudSyncStateTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		CloudTestAccount.chooseSignedInCloud(CloudProvider.Dropbox, "YOUR_APP_KEY");
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	private static String[] note(int status) {
		ArrayList notes = TextCache.getInstance(CloudTestAccount.context()).query(status);
		return notes.size() == 1 ? (String[]) notes.get(0) : null;
	}

	/** Lists the cloud folder as the periodic sync does, and lets the downloads it starts run. */
	private static void listCloud(StorageBase cloud) {
		new SyncUploadTask(cloud, TextCache.getInstance(CloudTestAccount.context()), TextHandler.getInstance(), FileType.TEXT)
				.execute();
	}

	/**
	 * A note saved offline is pending (0) and uploaded (2) once the cloud runs; a newer version
	 * listed in the cloud makes it due for download (1) until it is fetched (2); when the cloud no
	 * longer lists it (6), its files and record go.
	 */
	@Test
	public void noteStatesFollowTheCloud() {
		NoteEdit edit = Robolectric.buildActivity(NoteEdit.class,
				new Intent(CloudTestAccount.context(), NoteEdit.class).putExtra("type", 0)).setup().get();
		((EditText) edit.findViewById(R.id.title)).setText("A");
		((EditText) edit.findViewById(R.id.body)).setText("alpha");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("A", note(0)[RecordField.TITLE.getIndex()]);

		StorageBase cloud = CloudUtils.createCloudService();
		cloud.connect(edit);
		TextHandler.getInstance().upload();
		CloudTestAccount.waitFor(() -> note(2) != null);
		String folder = FileType.TEXT.getRemoteFolder();
		String source = AppState.getInstance().buildKey();
		assertTrue(cloud.list2(folder).contains("1#" + source + "#0#A.txt"));

		// Another device renames the note to "B" (version 1).
		cloud.write(folder, "1#" + source + "#1#B.txt", FileType.TEXT, cloud.read(folder, "1#" + source + "#0#A.txt", FileType.TEXT));
		cloud.delete2(folder, "1#" + source + "#0#A.txt", FileType.TEXT);
		listCloud(cloud);
		CloudTestAccount.waitFor(() -> note(1) != null);
		assertEquals("B", note(1)[RecordField.TITLE.getIndex()]);
		CloudTestAccount.waitFor(() -> note(2) != null);
		File local = TextHandler.getInstance().getFile(note(2), FileType.TEXT.getExtension());
		assertTrue(local.exists());
		assertEquals("1", note(2)[RecordField.VERSION.getIndex()]);

		// Another device deletes it.
		cloud.delete2(folder, "1#" + source + "#1#B.txt", FileType.TEXT);
		listCloud(cloud);
		CloudTestAccount.waitFor(() -> !local.exists());
		assertFalse(new File(local.getPath().replace(".txt", ".info")).exists());
		assertTrue(TextCache.getInstance(CloudTestAccount.context()).query(null).isEmpty());
		assertTrue(TextCache.getInstance(CloudTestAccount.context()).query(6).isEmpty());
	}
}
