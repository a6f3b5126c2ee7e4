/*
 * Supplies the helpers the other chat tests share and checks sending text. open builds
 * ContactMessageActivity2 for the account's own conversation, keyed by the secret hash, then
 * drains the main looper. send types text, presses send and drains again. The test sends two texts
 * and checks the stored content-type 2 rows and the in-memory message list.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;


@RunWith(AppTestRunner.class)
public class ChatTextTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		WebSocketManager.initTemplates(); // as MainActivity does on start
	}

	@After
	public void tearDown() {
		CloudTestAccount.newDevice();
	}

	/** The account's own conversation, opened with the extras that ContactListFragment puts (its member as stored: Ar). */
	public static ContactMessageActivity2 open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactMessageActivity2.class);
		intent.putExtra("VFNAME", SyncUtils.getSecretHash());
		intent.putExtra("OWNER", AppState.getInstance().getUserName());
		intent.putExtra("DISPLAYNAME", "Ann");
		// The only recipient is the account itself, so the conversation has one member.
		intent.putExtra("RECIPIENT", new String[] {AppState.getInstance().getUserName()});
		intent.putExtra("RECIPIENTCOLOR", new String[] {"#FFFFFF"});
		intent.putExtra("DEFAULTSETTING", "-1|-1");
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, intent).setup().get();
		// Idling lets the activity's posted loading finish before callers look at views or the
		// database.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	/**
	 * Draining the looper after the click lets the send's posted work finish, so rows exist when
	 * the caller queries.
	 */
	public static void send(ContactMessageActivity2 chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage2)).setText(text);
		chat.findViewById(R.id.btn_send2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two texts: both stored encrypted under this device's source, one after the other, shown as own. */
	@Test
	public void sentTextsAreStoredEncryptedAndShownAsOwn() {
		ContactMessageActivity2 chat = open();
		send(chat, "hello there");
		send(chat, "second one");

		SQLiteDatabase db = DatabaseHelper.getInstance(chat).getReadableDatabase();
		Cursor rows = db.rawQuery("SELECT QCONTENTNAME, QSOURCEMEMO, QLOCALID, CONTENTOWNER FROM QCONTENTTABLE"
				+ " WHERE QCONTENTTYPE=2 ORDER BY QLOCALID", null);
		assertEquals(2, rows.getCount());
		// Local ids start at 1 and go up by one per text: the first row is 1, the second 2.
		for (long localId = 1; rows.moveToNext(); localId++) {
			assertFalse(rows.getString(0).contains("hello"));
			// Both rows carry this device's source key, built the same way the activity builds it.
			assertEquals(AppState.getInstance().buildKey(), rows.getString(1));
			assertEquals(localId, rows.getLong(2));
			assertEquals(AppState.getInstance().getEmailId(), rows.getString(3));
		}
		rows.close();

		ListView list = chat.findViewById(R.id.listview);
		// populateItems creates the child views so the child count checked below is not zero for
		// lack of layout.
		shadowOf(list).populateItems();
		assertEquals(2, chat.messages.size());
		for (Object m : chat.messages)
			assertFalse(((Message2) m).isOutgoing());
		assertNotEquals(0, list.getChildCount());
	}
}
