/*
 * Click handler that closes the new-conversation dialog, moves the main pager to its second page
 * when that activity is set, and opens the new-contact dialog.
 */
package ca.galdanex.camera;

import android.view.View;

class AddFriendsListener implements View.OnClickListener {
	final NewConversationDialog dialog;
	
	AddFriendsListener(NewConversationDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (NewConversationDialog.activity != null)
			NewConversationDialog.activity.viewPager.setCurrentItem(1);
		new NewContactDialog().show(dialog.getFragmentManager(), "NewContact");
	}

}
