/*
 * Handles the Back button of the cell registration error dialog; it keeps its task but does
 * nothing on click, so the dialog just closes.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

class CellRegisterFailedListener implements DialogInterface.OnClickListener {

final RegisterCellNumberTask task;
	
	CellRegisterFailedListener(RegisterCellNumberTask task){
		this.task=task;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
