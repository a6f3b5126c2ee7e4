/*
 * Click handler for one picker row that opens a ColorPickerDialogFragment configured with that
 * row's current color, its position and the adapter. The dialog is shown through the adapter's
 * activity's fragment manager.
 */
package ca.galdanex.camera;

import android.app.DialogFragment;
import android.view.View;

class OpenColorPickerListener implements View.OnClickListener{
	final MemberColorPickerAdapter adapter;
	private final int position;
	
	OpenColorPickerListener(MemberColorPickerAdapter adapter, int position){
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View arg0) {
		DialogFragment colorPickerDialogFragment = new ColorPickerDialogFragment();
		((ColorPickerDialogFragment) colorPickerDialogFragment).configure(adapter.colors[position], position, adapter);
		colorPickerDialogFragment.show(adapter.activity.getFragmentManager(), "NewContact");
	}
}
