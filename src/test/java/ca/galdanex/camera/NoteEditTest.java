/*
 * Drives the note editor through Robolectric against a fresh test account that has signed in and
 * chosen Dropbox, checking the files on the device and the names in the cloud's text folder after
 * each step. The write helper builds an editor from an intent, fills its fields and taps save. The
 * open helper finds a list row by title and returns the intent that its click starts. The names
 * helper lists the remote folder. Each test starts with a new account and ends by switching to a
 * new device.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.StorageBase;
import ca.galdanex.sync.SyncUtils;

import java.io.File;
import java.util.List;

@RunWith(AppTestRunner.class)
public class NoteEditTest {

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

	private static void write(Intent intent, String title, String body) {
		NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, intent).setup().get();
		if (title != null)
			((EditText) edit.findViewById(R.id.title)).setText(title);
		((EditText) edit.findViewById(R.id.body)).setText(body);
		edit.findViewById(R.id.save_btn).performClick();
	}

	/** Opens the listed note with this title, as a tap on its row does. */
	private static Intent open(QNoteActivity list, String title) {
		ListView rows = list.findViewById(R.id.list);
		shadowOf(rows).populateItems();
		// Each row item is a String array with the title at index 1. The loop does not stop at the
		// first match, so every matching row is clicked and the first intent started is returned;
		// with no match, Robolectric returns null.
		for (int i = 0; i < rows.getCount(); i++)
			if (((String[]) rows.getItemAtPosition(i))[1].equals(title))
				shadowOf(rows).performItemClick(i);
		return shadowOf(list).getNextStartedActivity();
	}

	private static List<String> names(StorageBase cloud) {
		return cloud.list2(FileType.TEXT.getRemoteFolder());
	}

	/**
	 * A new note is saved encrypted under its entry name and uploaded; a second note with the same
	 * title is refused; reopened from the list, the note is renamed and rewritten; delete removes
	 * it from the cloud and from the device.
	 */
	@Test
	public void createRenameEditAndDeleteNote() {
		QNoteActivity list = Robolectric.buildActivity(QNoteActivity.class).setup().get();
		StorageBase cloud = CloudUtils.createCloudService();
		cloud.connect(list);
		File local = new File(SyncUtils.getNoteFile(""));
		String source = AppState.getInstance().buildKey();

		shadowOf(list).clickMenuItem(R.id.new_note);
		Intent newNote = shadowOf(list).getNextStartedActivity();
		write(newNote, "Groceries", "milk");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
		File saved = new File(local, "1#" + source + "#Groceries.txt");
		assertTrue(saved.exists());
		// The stored file must not hold the typed body in plain text.
		assertFalse(NoteEdit.readFile(saved.getPath()).contains("milk"));
		CloudTestAccount.waitFor(() -> names(cloud).contains("1#" + source + "#0#Groceries.txt"));

		write(newNote, "Groceries", "eggs");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.titleused), ShadowToast.getTextOfLatestToast());
		write(newNote, null, "eggs");
		assertTrue(new File(local, "2#" + source + "#QNote2.txt").exists());

		// Robolectric does not pass the editor's result back to the list, so the list's result
		// callback is called by hand before its rows are read.
		list.onActivityResult(0, 0, null);
		write(open(list, "Groceries"), "Shopping", "milk, bread");
		assertFalse(saved.exists());
		File renamed = new File(local, "1#" + source + "#Shopping.txt");
		assertTrue(renamed.exists());
		CloudTestAccount.waitFor(() -> names(cloud).contains("1#" + source + "#2#Shopping.txt")
				&& !names(cloud).contains("1#" + source + "#0#Groceries.txt"));

		list.onActivityResult(1, 0, null);
		NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, open(list, "Shopping")).setup().get();
		assertEquals("milk, bread", ((EditText) edit.findViewById(R.id.body)).getText().toString());
		edit.findViewById(R.id.delete_btn).performClick();
		assertTrue(edit.isFinishing());
		// Deletion reaches the device file asynchronously, so the test polls until the file is
		// gone before it checks the cloud.
		CloudTestAccount.waitFor(() -> !renamed.exists());
		assertFalse(names(cloud).contains("1#" + source + "#2#Shopping.txt"));
		DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, db.getNotesByStatus(null, null).size());
	}
}
