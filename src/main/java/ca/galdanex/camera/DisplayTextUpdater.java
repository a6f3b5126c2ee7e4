/*
 * Chat action that sets a TextView to a message's decoded text: it parses the name fields from the
 * content, fetches the secondary key for them and decodes the verified name.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * {@link ChatItemAction} to update text on view.
 */
class DisplayTextUpdater implements ChatItemAction {

	final ContactMessageAdapter adapter;

	DisplayTextUpdater(final ContactMessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void apply(View view, ChatViewHolder holder, Message2 item,
			int receiptStatus) {
		TextView ctt = (TextView) view;
		String vfName = item.getContent();
		ArrayList fields = FileHelper.parseNameFields(vfName);
		// Unparseable content leaves the view's text unchanged.
		if (fields == null)
			return;

		byte[] key = QSystem.decryptSecondaryKeyFromStore(adapter.context, (String) fields.get(0),
				(String) fields.get(1),
				Long.valueOf((String) fields.get(2)).longValue());
		vfName = FileHelper.decodeVerifiedName(key, vfName);
		ctt.setText(vfName);
	}

}
