package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.WebSocketManager;

@RunWith(AppTestRunner.class)
public class ChatReplyTest {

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

	private static ChatViewHolder row(ContactMessageActivity2 chat, int position) {
		ListView list = chat.findViewById(R.id.listview);
		return (ChatViewHolder) list.getAdapter().getView(position, null, list).getTag();
	}

	/** A tap on the sender's head selects the message; the next text is stored and shown as its reply. */
	@Test
	public void replyIsLinkedShownAndFollowed() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		ChatTextTest.send(chat, "question");
		row(chat, 0).userHead.performClick();
		assertTrue(((TextView) chat.findViewById(R.id.btn_rcd)).getText().toString().startsWith(">> "));
		ChatTextTest.send(chat, "answer");

		Cursor links = DatabaseHelper.getInstance(chat).getReadableDatabase()
				.rawQuery("SELECT QLOCALID, QREPLYLOCALID, QREPLYSOURCE FROM QREPLYTABLE", null);
		assertTrue(links.moveToFirst());
		assertEquals(2, links.getLong(0));
		assertEquals(1, links.getLong(1));
		assertEquals(AppState.getInstance().buildKey(), links.getString(2));
		links.close();

		ChatViewHolder reply = row(chat, 1);
		assertEquals(View.VISIBLE, reply.replyButton.getVisibility());
		// The link names the replied-to message's sender and number, and its hint is the list
		// position that a long press scrolls to.
		assertEquals(ContactMessageAdapter.stripDomain(AppState.getInstance().getEmailId()) + "-0",
				reply.replyButton.getText().toString());
		assertEquals("0", reply.replyButton.getHint().toString());
		assertTrue(reply.replyButton.performLongClick());
	}
}
