package ca.galdanex.camera;

import android.view.View;
import android.widget.AdapterView;

/**
 * Switches the new contact dialog between e-mail input (position 0) and cell number input
 * (position 1); NewContactNextListener reads the mode.
 */
class EmailCellSwitchListener implements AdapterView.OnItemSelectedListener{
	final NewContactDialog dialog;
	
	EmailCellSwitchListener(NewContactDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		NewContactDialog.inputMode = position;
		dialog.emailInput.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		dialog.phoneLayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
