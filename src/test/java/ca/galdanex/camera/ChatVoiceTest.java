/*
 * Checks voice clips recorded by holding the talk button. hold sends a down touch, advances the
 * main looper's clock by the given time, releases and drains. clips counts content-type 1 rows
 * whose source is this device's key. The test opens the voice panel and records a two-second clip,
 * expecting one stored and listed message. A zero-length hold must then be refused with a toast
 * and add nothing.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.WebSocketManager;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class ChatVoiceTest {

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

	/** Holds the talk button for the time given. */
	private static void hold(ContactMessageActivity2 chat, Duration time) {
		View talk = chat.findViewById(R.id.btn_startrecording);
		// Both times are the current uptime, and the point 5,5 lies inside the button.
		talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		// idleFor advances the fake clock, so the time between down and up equals the duration
		// given.
		shadowOf(Looper.getMainLooper()).idleFor(time);
		talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int clips(ContactMessageActivity2 chat) {
		Cursor rows = DatabaseHelper.getInstance(chat).getReadableDatabase().rawQuery(
				"SELECT QSOURCEMEMO FROM QCONTENTTABLE WHERE QCONTENTTYPE=1 AND QSOURCEMEMO=?",
				new String[] {AppState.getInstance().buildKey()});
		int count = rows.getCount();
		rows.close();
		return count;
	}

	/** A held clip is stored under this device's source and shown as own; a tap-length one is refused. */
	@Test
	public void heldClipIsStoredAndTooShortIsRefused() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		// The voice panel must be opened first; only then is the talk button visible.
		chat.findViewById(R.id.ivPopUp).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_startrecording).getVisibility());

		hold(chat, Duration.ofSeconds(2));
		assertEquals(1, clips(chat));
		ListView list = chat.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(((Message2) list.getAdapter().getItem(0)).isOutgoing());

		// Duration.ZERO releases at the same clock time as the press, giving a clip of zero
		// length.
		hold(chat, Duration.ZERO);
		assertEquals(chat.getString(R.string.voice_too_short), ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so the refused clip stored no row.
		assertEquals(1, clips(chat));
		assertEquals(1, list.getAdapter().getCount());
	}
}
