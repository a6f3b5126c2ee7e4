/*
 * Closes the full-screen viewer when the close button is tapped. It sets a cancelled result
 * carrying one extra, then finishes the host activity held by the pager adapter.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CloseClickListener implements View.OnClickListener {
	
	final FullScreenPagerAdapter pagerAdapter;
	
    CloseClickListener(FullScreenPagerAdapter adapter) {
		this.pagerAdapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		in.putExtra("param", "value");

		Activity parent = pagerAdapter.activity.getParent();

		// The cancelled result goes on the parent activity when there is one, and otherwise on the
		// viewer activity itself.
		if (parent == null) {
			pagerAdapter.activity.setResult(Activity.RESULT_CANCELED, in);
		}
		else {
			pagerAdapter.activity.getParent().setResult(Activity.RESULT_CANCELED, in);
		}

		pagerAdapter.hostActivity.finish();
	}
}
