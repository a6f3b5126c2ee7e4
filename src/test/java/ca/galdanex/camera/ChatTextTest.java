package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.util.ArrayList;
import java.util.Arrays;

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
		intent.putExtra("OWNER", AppState.getInstance().getArValue());
		intent.putExtra("DISPLAYNAME", "Ann");
		intent.putExtra("RECIPIENT", new String[] {AppState.getInstance().getArValue()});
		intent.putExtra("RECIPIENTCOLOR", new String[] {"#FFFFFF"});
		intent.putExtra("DEFAULTSETTING", "-1|-1");
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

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
		for (long localId = 1; rows.moveToNext(); localId++) {
			assertFalse(rows.getString(0).contains("hello"));
			assertEquals(AppState.getInstance().buildKey(), rows.getString(1));
			assertEquals(localId, rows.getLong(2));
			assertEquals(AppState.getInstance().getAqValue(), rows.getString(3));
		}
		rows.close();

		ListView list = chat.findViewById(R.id.listview);
		shadowOf(list).populateItems();
		assertEquals(2, chat.messages.size());
		for (Object m : chat.messages)
			assertFalse(((Message2) m).isOutgoing());
		assertNotEquals(0, list.getChildCount());
	}

	/** A tap on a conversation in the hub's list opens that conversation with its members and their colours. */
	@Test
	public void tappingAConversationInTheListOpensIt() {
		// A conversation of the account (its id in the tables is Ar) with Dan, stored as a new conversation is.
		String me = AppState.getInstance().getArValue(), dan = "dan@example.com";
		DatabaseHelper.getInstance(CloudTestAccount.context()).shareVfWithRecipients(me, "vf-dan", 0, "Dan", 0, "",
				new ArrayList<>(Arrays.asList(me, dan)), new ArrayList<>(Arrays.asList("#FFFFFF", "#669900")), new ArrayList<>(), -1, -1L);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list loads in line
		QMessageActivity hub = HubTabsTest.openHub();
		ListView list = hub.findViewById(android.R.id.list);
		View row = HubTabsTest.conversationRow(hub, "Dan");
		list.performItemClick(row, list.getPositionForView(row), 0);

		Intent opened = shadowOf(hub).getNextStartedActivity();
		assertEquals("vf-dan", opened.getStringExtra("VFNAME"));
		assertEquals(me, opened.getStringExtra("OWNER"));
		assertEquals(Arrays.asList(me, dan), Arrays.asList(opened.getStringArrayExtra("RECIPIENT")));
		assertEquals(Arrays.asList("#FFFFFF", "#669900"), Arrays.asList(opened.getStringArrayExtra("RECIPIENTCOLOR")));
		ContactMessageActivity2 chat = Robolectric.buildActivity(ContactMessageActivity2.class, opened).setup().get();
		assertEquals("Dan", ((Button) chat.findViewById(R.id.btn_view_names)).getText().toString());
	}
}
