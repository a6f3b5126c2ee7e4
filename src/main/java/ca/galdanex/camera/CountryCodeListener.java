/*
 * Keeps the new-contact dialog's countryCode in step with its country spinner. Each time the
 * selection changes, it looks the code up again by the selected position.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.AdapterView;

class CountryCodeListener implements AdapterView.OnItemSelectedListener{
	final NewContactDialog dialog;
	
	CountryCodeListener(NewContactDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		//getting and passing country code
		dialog.countryCode = CreateAccount_phonenumber.getCountryCode(dialog.getActivity().getApplicationContext(),position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
