/*
 * Closes the SMS code dialog on cancel and clears activity.dialog so later checks see no open
 * dialog.
 */
package ca.galdanex.camera;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {

	final CheckCellNumberTask outer;
	DismissDialogListener(CheckCellNumberTask outer) {
		this.outer = outer;
	}
    @Override
	public void onClick(View v) {
		outer.activity.dialog.dismiss();
		outer.activity.dialog = null;
	}
}
