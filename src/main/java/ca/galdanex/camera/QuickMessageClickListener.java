/*
 * Opens QMessageActivity when the quick-message page is tapped.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.view.View;

class QuickMessageClickListener implements View.OnClickListener {
	final QuickMessageFragment fragment;
	QuickMessageClickListener(QuickMessageFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity().getApplicationContext(),QMessageActivity.class);
		// Started from the host activity with request code 8, so the result is delivered to that
		// activity.
		fragment.getActivity().startActivityForResult(intent, 8);
	}
}
