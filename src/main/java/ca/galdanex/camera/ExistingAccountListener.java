/*
 * Positive-button handler of the account-exists dialog; a click does nothing beyond the dialog
 * closing itself.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class ExistingAccountListener implements DialogInterface.OnClickListener {

	final CheckCellNumberTask outer;
	ExistingAccountListener(CheckCellNumberTask outer) {
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    
    }
}
