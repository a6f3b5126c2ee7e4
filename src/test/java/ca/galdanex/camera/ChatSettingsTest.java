/*
 * Checks the conversation settings screen opened from the chat's options grid. openSettings
 * captures the intent the chat starts, and the test builds ContactSettingsActivity from it. It
 * edits the fields, leaves through the home menu item and feeds the resulting intent back to the
 * chat by hand. The first test checks that the rename and default limits reach VFTABLE, the
 * members button text and the next text message. The second picks a preset member colour and
 * checks it is stored in VFRECIPIENTTABLE and shown when the screen is built again.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.WebSocketManager;

@RunWith(AppTestRunner.class)
public class ChatSettingsTest {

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

	/** Rename and default views/duration: saved, shown on return, and applied to the next text. */
	@Test
	public void settingsAreSavedShownAndApplied() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		Intent open = openSettings(chat);
		ContactSettingsActivity settings = Robolectric.buildActivity(ContactSettingsActivity.class, open).setup().get();
		((EditText) settings.findViewById(R.id.thread_name)).setText("Plans");
		((EditText) settings.findViewById(R.id.EditText_allowedViews)).setText("3");
		((EditText) settings.findViewById(R.id.EditText_duration)).setText("60");
		// Pressing home closes the screen with its result; that result only reaches the chat
		// through the receiveResult call below.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		assertEquals("Plans", ((Button) chat.findViewById(R.id.btn_view_names)).getText().toString());
		Cursor vf = DatabaseHelper.getInstance(chat).getReadableDatabase()
				.rawQuery("SELECT DISPLAYNAME, DEFAULTSETTING FROM VFTABLE WHERE VFNAME=?", new String[] {open.getStringExtra("VFNAME")});
		vf.moveToFirst();
		assertEquals("Plans", vf.getString(0));
		// Allowed views and duration are joined with "|" and a trailing "|": 3 and 60 give
		// "3|60|".
		assertEquals("3|60|", vf.getString(1));
		vf.close();

		ChatTextTest.send(chat, "with limits");
		Cursor text = DatabaseHelper.getInstance(chat).getReadableDatabase()
				.rawQuery("SELECT QSETTINGS FROM QCONTENTTABLE WHERE QCONTENTTYPE=2", null);
		text.moveToFirst();
		// The next text carries the same string in QSETTINGS, so the conversation default applies
		// to new messages.
		assertEquals("3|60|", text.getString(0));
		text.close();
	}

	/** A member's new colour, picked from the presets: stored for the member and shown when the settings open again. */
	@Test
	public void memberColourIsSavedAndShown() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		Intent open = openSettings(chat);
		ContactSettingsActivity settings = Robolectric.buildActivity(ContactSettingsActivity.class, open).setup().get();
		memberRow(settings).findViewById(R.id.thread_color_picker).performClick();
		// Idling lets the colour picker's fragment transaction commit, so the lookup by the
		// "NewContact" tag finds it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog picker = ((DialogFragment) settings.getFragmentManager().findFragmentByTag("NewContact")).getDialog();
		picker.findViewById(R.id.color_button2).performClick();
		picker.findViewById(R.id.picker_done_button).performClick();
		shadowOf(settings).clickMenuItem(android.R.id.home);
		shadowOf(chat).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		Cursor member = DatabaseHelper.getInstance(chat).getReadableDatabase().rawQuery("SELECT RECIPIENTCOLOR FROM VFRECIPIENTTABLE"
				+ " WHERE VFNAME=? AND RECIPIENT=?", new String[] {open.getStringExtra("VFNAME"), open.getStringArrayExtra("RECIPIENT")[0]});
		member.moveToFirst();
		assertEquals("#FF4444", member.getString(0));
		member.close();
		// A new settings instance, from a new intent, must read the colour back from the store
		// rather than from memory.
		settings = Robolectric.buildActivity(ContactSettingsActivity.class, openSettings(chat)).setup().get();
		View bar = memberRow(settings).findViewById(R.id.thread_member_color);
		assertEquals(Color.parseColor("#FF4444"), ((ColorDrawable) bar.getBackground()).getColor());
	}

	/**
	 * The settings button lives in the options grid, so the grid is opened first; the started
	 * intent is only captured, not run.
	 */
	private static Intent openSettings(ContactMessageActivity2 chat) {
		chat.findViewById(R.id.bring_up_option_btn).performClick();
		chat.findViewById(R.id.grid_setting_btn).performClick();
		return shadowOf(chat).getNextStartedActivity();
	}

	private static View memberRow(ContactSettingsActivity settings) {
		ListView members = settings.findViewById(R.id.thread_members_list);
		// populateItems lays out the list rows so getChildAt(0) returns the member's row.
		shadowOf(members).populateItems();
		return members.getChildAt(0);
	}
}
