/*
 * Checks that a text share pushed to the sync socket by another member is stored and listed on
 * that member's side, and that its view allowance drops with each opening until the text stops
 * showing. shareFromBob builds the serialized share from the signed-in user's secret hash, user
 * name and stored key. Each test passes that share straight to a SyncSocketClient's onMessage,
 * then idles the main looper so the posted work finishes before the database or list is read.
 * setUp must run first: it signs in and loads the template shareFromBob serializes against.
 */
package ca.galdanex.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ca.galdanex.ParseTreeData.ParseTreeErrorException;
import ca.galdanex.ParseTreeData.ParseTreeHash;
import ca.galdanex.ParseTreeData.ParseTreeObject;
import ca.galdanex.ParseTreeData.ParseTreeTemplateKeyList;
import ca.galdanex.ParseTreeData.Syntax;
import ca.galdanex.camera.AppState;
import ca.galdanex.camera.AppTestRunner;
import ca.galdanex.camera.ChatTextTest;
import ca.galdanex.camera.ContactMessageActivity2;
import ca.galdanex.camera.FileHelper;
import ca.galdanex.camera.Message2;
import ca.galdanex.camera.QSystem;
import ca.galdanex.camera.R;

import java.net.URI;
import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class ChatReceiveTest {

	static final String BOB = "bob@example.com";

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

	/**
	 * The share that the server forwards when the other member sends text in this conversation,
	 * encrypted with the conversation key, viewable twice.
	 */
	static String shareFromBob(ContactMessageActivity2 chat, String text) throws ParseTreeErrorException {
		// vf and owner name the conversation; with time they select the stored key that encrypts
		// the text, which is why the receiving side can later show it decrypted.
		String vf = SyncUtils.getSecretHash(), owner = AppState.getInstance().getUserName();
		// The same time value goes into both the key lookup and the signed token, so the two stay
		// paired.
		long time = AppState.generateUniqueId();
		DatabaseHelper db = DatabaseHelper.getInstance(chat);
		ParseTreeTemplateKeyList template = WebSocketManager.contentTemplate;
		ParseTreeHash h = new ParseTreeHash(template);
		// The header is set and one RECIPIENT entry, this account's email id, is appended under
		// the template's first array key, which addresses the share to the signed-in user.
		h.get("header").set("1");
		h.get(template.getTemplateArrayKeyAt(0).getKey())
				.append(new ParseTreeHash("RECIPIENT", new ParseTreeObject(AppState.getInstance().getEmailId())));
		// QCONTENTNAME carries the signed, encrypted text rather than a plain name; CONTENTOWNER
		// is BOB, so the stored row belongs to the other member.
		String[][] fields = {{"DATACENTERID", "0"}, {"DATACLUSTERID", "0"}, {"VFNAME", vf}, {"OWNER", owner},
				{"QCONTENTNAME", FileHelper.buildSignedToken(QSystem.decryptKeyFromDb(db, vf, owner, time), time, vf,
						SyncUtils.md5(owner), text)},
				{"CONTENTOWNER", BOB}, {"QSETTINGS", "2|-1|"}, {"QSHARETIME", "2026-12-15 12:00:00"}, {"QLOCALID", "1"},
				{"QSOURCEMEMO", "Ym9iLXBob25l"}, {"QCONTENTTYPE", "2"}, {"QCONTENTAUTOID", "7"}, {"macaddress", "bob-phone"}};
		for (String[] f : fields)
			h.get(f[0]).set(f[1]);
		// Fields come out in the template's order, joined by ";", the form onMessage parses.
		return Syntax.serializeArrayList(h.toList(template), ";");
	}

	/** Received text is stored and shown as the other's; each opening counts its views down to none. */
	@Test
	public void receivedTextIsShownAndItsViewsCountDown() throws Exception {
		ContactMessageActivity2 chat = ChatTextTest.open();
		// The client exists only so that onMessage can be called directly; nothing here connects
		// to the loopback URI.
		new SyncSocketClient(WebSocketManager.getInstance(chat), new URI("wss://127.0.0.1:1"), new org.java_websocket.drafts.Draft_17(),
				new HashMap<String, String>(), 0).onMessage(shareFromBob(chat, "see you"));
		// The work onMessage posts to the main looper runs here, before the row is queried.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor row = DatabaseHelper.getInstance(chat).getReadableDatabase()
				.rawQuery("SELECT QSHARESTATUS FROM QCONTENTTABLE WHERE CONTENTOWNER=?", new String[] {BOB});
		assertTrue(row.moveToFirst());
		assertEquals(2, row.getInt(0));
		row.close();
		ListView list = chat.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// The received message reports isOutgoing() as true, which the test treats as the other
		// member's side.
		assertTrue(((Message2) list.getAdapter().getItem(0)).isOutgoing());

		chat.findViewById(R.id.switch_encrypt_decrypt).performClick(); // show decrypted
		android.view.View item = list.getAdapter().getView(0, null, list);
		android.widget.TextView left = item.findViewById(R.id.tv_remainingtime);
		// Before any opening the label reads "L:2"; after one click it reads "L: 1", with a space,
		// so both assertions match exact strings.
		assertEquals("L:2", left.getText().toString());
		android.widget.TextView content = item.findViewById(R.id.tv_chatcontent);
		content.performClick();
		assertEquals("L: 1", left.getText().toString());
		assertEquals("see you", content.getText().toString());
	}

	/**
	 * Builds a new chat activity each time, so the remaining count shown comes from stored state
	 * and not from the previous row's view.
	 */
	private static android.view.View reopenFirstRow() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		chat.findViewById(R.id.switch_encrypt_decrypt).performClick();
		ListView list = chat.findViewById(R.id.listview);
		return list.getAdapter().getView(0, null, list);
	}

	/** The view limit holds across reopening the conversation: two views, then it no longer opens. */
	@Test
	public void viewLimitCountsAcrossOpenings() throws Exception {
		ContactMessageActivity2 chat = ChatTextTest.open();
		new SyncSocketClient(WebSocketManager.getInstance(chat), new URI("wss://127.0.0.1:1"), new org.java_websocket.drafts.Draft_17(),
				new HashMap<String, String>(), 0).onMessage(shareFromBob(chat, "twice only"));
		shadowOf(Looper.getMainLooper()).idle();
		// Traced: left 2 shows "L:2" and the text; left 1 shows "L:1" and the text; left 0 shows
		// "L:0" and the click no longer reveals "twice only".
		for (int left = 2; left >= 0; left--) {
			android.view.View row = reopenFirstRow();
			android.widget.TextView remaining = row.findViewById(R.id.tv_remainingtime);
			assertEquals("L:" + left, remaining.getText().toString());
			android.widget.TextView content = row.findViewById(R.id.tv_chatcontent);
			content.performClick();
			assertEquals(left > 0, content.getText().toString().equals("twice only"));
		}
	}
}
