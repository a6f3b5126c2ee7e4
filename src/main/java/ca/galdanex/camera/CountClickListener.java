package ca.galdanex.camera;

import android.view.View;

/**
 * Class to handle click of message and perform action.
 * 
 */
class CountClickListener implements View.OnClickListener {

	private final ChatViewHolder holder;

	final ContactMessageAdapter adapter;

	private final Message2 item;

	private final ChatItemAction[] before;

	private final ChatItemAction[] after;

	/**
	 * Construct a listener object.
	 * 
	 * @param adapter
	 * @param item
	 * @param holder
	 * @param before
	 *            : apply an action before default action
	 * @param after
	 *            : apply an action after default action
	 */
	CountClickListener(final ContactMessageAdapter adapter,
			final Message2 item, final ChatViewHolder holder,
			final ChatItemAction[] before, final ChatItemAction[] after) {

		this.adapter = adapter;
		this.item = item;
		this.holder = holder;
		this.before = before;
		this.after = after;
	}

	/**
	 * Handle click event and execute action account to message type.
	 */
	public void onClick(View view) {
		if (!adapter.activity.isEncryptEnabled()) {
			ContactMessageAdapter.bindEncryptedText(adapter, view, item);
		} else {
			int count = item.getUnreadCount();
			if ((count > 0) || (item.getProgress().count.intValue() < 0)) {
				if ((!item.isOutgoing())
						|| (item.getProgress().count.intValue() < 0)
						|| (item.getUnreadCount() > 0)) {
					count--;
					holder.remainingTime.setText("L: " + count);
					if ((adapter.activity != null)
							&& !adapter.activity.getContactName()
									.equals(adapter.context.getResources()
											.getString(R.string.Bicdroid_News))
							&& !adapter.activity
									.getContactName()
									.equals(adapter.context.getResources()
											.getString(R.string.Bicdroid_Team))) {

						if (before[item.getType().intValue()] != null) {
							/*
							 * Call action if provided.
							 */
							before[item.getType().intValue()].apply(view,
									holder, item, count);
						}
					}
					ContactMessageAdapter.markRead(adapter, item);
					if (after[item.getType().intValue()] != null) {
						/*
						 * Call action if provided.
						 */
						after[item.getType().intValue()].apply(view, holder,
								item, count);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

}
