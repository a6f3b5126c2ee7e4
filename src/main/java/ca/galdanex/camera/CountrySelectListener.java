/*
 * Keeps the login screen's country code in step with the chosen spinner entry, looking the code up
 * by the entry's position.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.AdapterView;

class CountrySelectListener implements AdapterView.OnItemSelectedListener {

    final LoginActivity activity;

    CountrySelectListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.countryCode = CreateAccount_phonenumber.getCountryCode(activity.getApplicationContext(), pos);
    }

    /**
     * When nothing is selected, the previously stored country code is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
