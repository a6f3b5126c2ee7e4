/*
 * Checks the note page as the main screen opens it. The database is seeded with three notes, two
 * of them given statuses 1 and 3, and a login password is stored in the account store. After the
 * first pager page is clicked, the test finds the list activity, checks its rows, opens the
 * password row read-only, and checks that the new-note menu item opens the editor in type 0. Each
 * test starts with a new signed-in account and ends on a new device.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;

@RunWith(AppTestRunner.class)
public class NoteListTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	/**
	 * The note page of the main screen opens the list: the saved login password as a read-only
	 * entry on top, then the stored notes (not those still downloading or deleted); the action
	 * bar's button opens a new note.
	 */
	@Test
	public void notePageListsNotesUnderPasswordEntry() {
		Application app = RuntimeEnvironment.getApplication();
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		db.insertNote("Groceries", "2026-03-01 10:00:00.000");
		long downloading = db.insertNote("Cloud only", "2026-03-02 10:00:00.000");
		long deleted = db.insertNote("Gone", "2026-03-03 10:00:00.000");
		String source = AppState.getInstance().buildKey();
		// Statuses 1 and 3 mark these two notes, so neither should appear in the list.
		db.updateNoteStatus(downloading, source, 1);
		db.updateNoteStatus(deleted, source, 3);
		// The login password as the first ShareSyncTask keeps it, encrypted like a note.
		AccountStore.getInstance(app).setLoginPwdVF0(FileHelper.buildPathToken(app, SyncUtils.getSecretHash(),
				AppState.getInstance().getUserName(), "Login2026"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.pagerAdapter.fragments[0].getView().performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The click may start other activities before the list, so intents are read until the one
		// for QNoteActivity appears.
		while (opened != null && !QNoteActivity.class.getName().equals(opened.getComponent().getClassName()))
			opened = shadowOf(app).getNextStartedActivity();

		QNoteActivity notes = Robolectric.buildActivity(QNoteActivity.class, opened).setup().get();
		ListView list = notes.findViewById(R.id.list);
		shadowOf(list).populateItems();
		// Two rows: the password entry first and then Groceries, with both status-marked notes
		// left out.
		assertEquals(2, list.getCount());
		assertEquals(app.getString(R.string.My_QM_password),
				((TextView) list.getChildAt(0).findViewById(R.id.notes_list_name)).getText().toString());
		assertEquals("Groceries", ((TextView) list.getChildAt(1).findViewById(R.id.notes_list_name)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent entry = shadowOf(notes).getNextStartedActivity();
		NoteEdit password = Robolectric.buildActivity(NoteEdit.class, entry).setup().get();
		EditText body = password.findViewById(R.id.body);
		assertEquals("Login2026", body.getText().toString());
		// The password body shows the decrypted value but cannot be edited, and delete is turned
		// off for this row.
		assertFalse(body.isEnabled());
		assertFalse(password.findViewById(R.id.delete_btn).isEnabled());

		shadowOf(notes).clickMenuItem(R.id.new_note);
		Intent created = shadowOf(notes).getNextStartedActivity();
		assertEquals(NoteEdit.class.getName(), created.getComponent().getClassName());
		assertEquals(0, created.getIntExtra("type", -1));
	}
}
