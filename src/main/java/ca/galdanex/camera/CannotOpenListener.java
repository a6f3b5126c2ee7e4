/*
 * Click handler that only shows a short toast saying the item cannot be opened, using the
 * adapter's context.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.Toast;

class CannotOpenListener implements View.OnClickListener {

	final ContactMessageAdapter adapter;

	CannotOpenListener(final ContactMessageAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(adapter.context, R.string.can_not_open,
				Toast.LENGTH_SHORT).show();
	}

}
