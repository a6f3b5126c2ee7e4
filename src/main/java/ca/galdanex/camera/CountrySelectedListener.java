/*
 * Keeps the activity's countryCode in step with the country spinner. Each selection looks up the
 * code for the chosen position. When the selection is cleared, the code from the last selection is
 * kept.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectedListener implements AdapterView.OnItemSelectedListener {
final CreateAccount_phonenumber activity;
	
	CountrySelectedListener(CreateAccount_phonenumber a) {
		this.activity = a;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id){
		activity.countryCode = CreateAccount_phonenumber.getCountryCode(activity.getApplicationContext(), pos);
		

		}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		//Does Nothing
		
	}

}
