/*
 * Positive-button handler of the network-error dialog; a click does nothing beyond the dialog
 * closing itself.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class NetworkErrorListener2 implements DialogInterface.OnClickListener {
	
	final CheckCellNumberTask outer;
	NetworkErrorListener2(CheckCellNumberTask outer) {
		this.outer = outer;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
    
    }
}
