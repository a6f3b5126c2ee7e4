/*
 * Checks importing a file into the chat through the file button. pick walks the warning dialog,
 * the chooser intent and the picker result as the user would. files reads back the rows of content
 * type 4 with their name and path. One test checks that the stored copy does not hold the plain
 * text and that one message appears. The other checks the 20 MB size limit at its exact edge.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.WebSocketManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(AppTestRunner.class)
public class ChatFileTest {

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

	/** Picks the file through the file button, its warning and the picker, as the user does. */
	private static void pick(ContactMessageActivity2 chat, File file) {
		chat.findViewById(R.id.grid_file_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the positive button's handler start the chooser, which
		// getNextStartedActivity then picks up.
		shadowOf(Looper.getMainLooper()).idle();
		Intent picker = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Cursor files(ContactMessageActivity2 chat) {
		// Content type 4 selects the rows the file import writes; the path column has no
		// extension, which readers add.
		return DatabaseHelper.getInstance(chat).getReadableDatabase()
				.rawQuery("SELECT QCONTENTNAME, QPATH FROM QCONTENTTABLE WHERE QCONTENTTYPE=4", null);
	}

	@Test
	public void pickedFileIsStoredEncrypted() throws IOException {
		ContactMessageActivity2 chat = ChatTextTest.open();
		File file = new File(chat.getCacheDir(), "plan.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("meet at noon".getBytes());
		}
		pick(chat, file);

		Cursor rows = files(chat);
		assertTrue(rows.moveToFirst());
		assertEquals("plan.txt", rows.getString(0));
		// The encrypted copy lives at the stored path with ".bdf" appended.
		byte[] stored = Files.readAllBytes(new File(rows.getString(1) + ".bdf").toPath());
		// ISO-8859-1 maps every byte to one character, so any byte sequence decodes and the plain
		// text would be found if it had been stored as is.
		assertFalse(new String(stored, "ISO-8859-1").contains("meet at noon"));
		rows.close();
		assertEquals(1, chat.messages.size());
	}

	/** 20 MB is refused as too large and nothing is stored; just under it is taken. */
	@Test
	public void filesFrom20MbAreRefused() throws IOException {
		ContactMessageActivity2 chat = ChatTextTest.open();
		File big = new File(chat.getCacheDir(), "big.bin");
		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			// setLength makes the file exactly 20 * 1024 * 1024 = 20,971,520 bytes without writing
			// content.
			out.setLength(20 * 1024 * 1024);
		}
		pick(chat, big);
		assertEquals(chat.getString(R.string.file_import_error_too_large), ShadowToast.getTextOfLatestToast());
		Cursor rows = files(chat);
		assertEquals(0, rows.getCount());
		rows.close();

		try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
			// The same file shrunk to 20,971,519 bytes, one byte under the limit, must be
			// accepted.
			out.setLength(20 * 1024 * 1024 - 1);
		}
		pick(chat, big);
		rows = files(chat);
		// A count of exactly 1 also confirms the refused attempt left no row behind.
		assertEquals(1, rows.getCount());
		rows.close();
	}
}
