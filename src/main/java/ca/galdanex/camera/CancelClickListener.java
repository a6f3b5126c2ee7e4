/*
 * Negative-button handler of the delete confirmation dialog built in SelectionModeListener; a
 * click does nothing, and the dialog simply closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final SelectionModeListener owner;

    CancelClickListener(SelectionModeListener owner) {
                this.owner = owner;
        }
	 @Override
   public void onClick(DialogInterface dialog, int which) {
	// User cancelled the dialog
	   
   }

}
