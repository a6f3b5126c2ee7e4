/*
 * Click handler that toggles a message's selection checkbox: showing it selects the message in the
 * activity and refreshes the list, while hiding it only deselects.
 */
package ca.galdanex.camera;

import android.view.View;

class ToggleDetailsListener implements View.OnClickListener {

	private final ChatViewHolder holder;

	final ContactMessageAdapter adapter;

	private final Message2 item;

	ToggleDetailsListener(final ContactMessageAdapter adapter,
			final ChatViewHolder holder, final Message2 item) {

		this.adapter = adapter;
		this.holder = holder;
		this.item = item;
	}

	public void onClick(View v) {
		// Every click turns editing off, whichever way the checkbox toggles.
		adapter.editMode = false;
		if (holder.checkBox.getVisibility() == View.INVISIBLE) {
			holder.checkBox.setVisibility(View.VISIBLE);
			adapter.activity.selectMessage(item);
			adapter.notifyDataSetChanged();
		} else {
			holder.checkBox.setVisibility(View.INVISIBLE);
			adapter.activity.deselectMessage(item);
		}
	}

}
