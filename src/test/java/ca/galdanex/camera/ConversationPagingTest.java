/*
 * Stores 150 signed text messages straight into the database for the signed-in account, then opens
 * the conversation to check paging. The conversation first shows the newest 100, oldest at the
 * top, and an over-scroll past the top loads the other 50. Each message's chat id is its loop
 * index, so assertOrdered can check both which messages are shown and their order from the ids
 * alone.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.SyncUtils;
import ca.galdanex.sync.WebSocketManager;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class ConversationPagingTest {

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

	/** 150 stored texts: the newest 100 show, oldest first; an over-scroll at the top loads the rest. */
	@Test
	public void opensOnLatestHundredAndLoadsOlderOnOverScroll() {
		String vf = SyncUtils.getSecretHash(), owner = AppState.getInstance().getUserName();
		DatabaseHelper db = DatabaseHelper.getInstance(CloudTestAccount.context());
		for (long i = 1; i <= 150; i++) {
			// Each message gets a distinct id, which serves both as the token's time and as the
			// key lookup time.
			long time = AppState.generateUniqueId();
			String text = FileHelper.buildSignedToken(QSystem.decryptKeyFromDb(db, vf, owner, time), time, vf,
					SyncUtils.md5(owner), "m" + i);
			// The loop index i goes in as the chat id that assertOrdered reads back later.
			db.insertContent(-1, vf, owner, text, "-1", "", 2, "2026-12-15 12:00:00", AppState.getInstance().getEmailId(),
					0, new CountSizePair(-1, -1L), 0, AppState.getInstance().buildKey(), i, new ArrayList());
		}
		ContactMessageActivity2 chat = ChatTextTest.open();
		OverScrollableListView list = chat.findViewById(R.id.listview);
		// Rows load asynchronously; 100 rows out of 150 means ids 51 to 150, so the first row must
		// be 51.
		CloudTestAccount.waitFor(() -> list.getAdapter().getCount() == 100);
		assertOrdered(list.getAdapter(), 51);

		// A deltaY of -40 with maxOverScrollY 40 and isTouchEvent true acts as a pull past the top
		// of the list.
		list.overScrollBy(0, -40, 0, 0, 0, 0, 0, 40, true);
		CloudTestAccount.waitFor(() -> list.getAdapter().getCount() == 150);
		assertOrdered(list.getAdapter(), 1);
	}

	private static void assertOrdered(ListAdapter rows, long first) {
		// Rows must hold consecutive ascending ids starting at first; for example, with first =
		// 51, row 0 is 51 and row 99 is 150.
		for (int i = 0; i < rows.getCount(); i++)
			assertEquals(first + i, ((Message2) rows.getItem(i)).getChatId().longValue());
	}
}
