/*
 * Opens QNoteActivity when the quick-note page is tapped.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.view.View;

class QuickNoteClickListener implements View.OnClickListener {
	final QuickNoteFragment fragment;
	QuickNoteClickListener(QuickNoteFragment fragment)
	{
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity().getApplicationContext(),QNoteActivity.class);
		// Started through the host activity with request code 8, the same code the other quick
		// pages use.
		fragment.getActivity().startActivityForResult(intent, 8);
	}
}
