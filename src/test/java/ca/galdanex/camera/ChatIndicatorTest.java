/*
 * Checks the members button in the chat. It opens a popup listing the conversation's members. Its
 * text colour tracks connectivity: green at start, red after a disconnect broadcast. setUp gives
 * ConnectionChangeReceiver the application context. tearDown clears the receiver's static fields
 * and puts syncPending back to true.
 */
package ca.galdanex.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import ca.galdanex.receiver.ConnectionChangeReceiver;
import ca.galdanex.sync.CloudTestAccount;
import ca.galdanex.sync.WebSocketManager;

@RunWith(AppTestRunner.class)
public class ChatIndicatorTest {

	@Before
	public void setUp() {
		CloudTestAccount.newAccount();
		CloudTestAccount.signIn();
		WebSocketManager.initTemplates(); // both as MainActivity does on start
		// The receiver keeps its context in a static field; it is set here, before any
		// connectivity broadcast arrives.
		ConnectionChangeReceiver.appContext = CloudTestAccount.context();
	}

	@After
	public void tearDown() {
		ConnectionChangeReceiver.contactActivity = null;
		ConnectionChangeReceiver.appContext = null;
		ConnectionChangeReceiver.syncPending = true;
		CloudTestAccount.newDevice();
	}

	/** The members button lists the members, and its colour follows the connection. */
	@Test
	public void membersPopupAndConnectionIndicator() {
		ContactMessageActivity2 chat = ChatTextTest.open();
		Button names = chat.findViewById(R.id.btn_view_names);
		int green = chat.getColor(R.color.green), red = chat.getColor(R.color.red);
		assertEquals(green, names.getCurrentTextColor());

		names.performClick();
		PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
		ListView members = popup.getContentView().findViewById(R.id.chat_popup_names);
		// open passes a single recipient, the account itself, so the popup lists one member.
		assertEquals(1, members.getAdapter().getCount());
		popup.dismiss();

		ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity service now reports a disconnected Wi-Fi network; the broadcast
		// makes the receiver read that state, and idling delivers it.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(red, names.getCurrentTextColor());
	}
}
