/*
 * Dialog fragment where the user enters a new contact as either an e-mail address or a cell number
 * with a country code. setupViews wires two spinners: one switches the input mode through
 * EmailCellSwitchListener, and the other keeps countryCode current through CountryCodeListener.
 * NewContactNextListener reads inputMode, the two text fields and countryCode to build the
 * recipient, then moves on to the language dialog. Cancelling clears all invite state in AppState.
 */
package ca.galdanex.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

/**
 * Dialog for adding a new contact by e-mail address or cell number.
 * 
 * 
 */
public class NewContactDialog extends DialogFragment {
	public static QMessageActivity activity = null;
	/**
	 * Country code appended to cell numbers; it is "1" until setupViews sets it from the default
	 * country.
	 */
	protected String countryCode="1";
	/**
	 * Static, so it is shared by every instance and outlives any one dialog. setupViews resets it
	 * to e-mail mode each time the dialog is built.
	 */
	static int inputMode = 0; //0: email input mode; 1: Cell number input mode
	protected EditText emailInput;
	protected EditText phoneInput;
	protected View phoneLayout;
	private Spinner emailCellSpinner;
	private Spinner countrySpinner;

	private void setupViews(LinearLayout layout) {
		inputMode = 0;
		emailInput = (EditText) layout.findViewById(R.id.et_un);
		phoneInput = (EditText) layout.findViewById(R.id.inputphonenumber);
		phoneLayout = layout.findViewById(R.id.linearLayoutphone);
		// Country spinner
		phoneLayout.setVisibility(View.GONE);
		countrySpinner = (Spinner) layout
				.findViewById(R.id.phonenumberinput_spin);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this.getActivity()
				.getBaseContext(), android.R.layout.simple_spinner_dropdown_item,
				this.getResources().getStringArray(
						R.array.CountryCode_ISO_NAME));
		countrySpinner.setAdapter(dataAdapter);
		countrySpinner.setOnItemSelectedListener(new CountryCodeListener(this));
		// Preselects the default country and also sets countryCode directly, so the code is right
		// even before the spinner reports a selection.
		int spinnerPosition = CreateAccount_phonenumber.findDefaultCountryIndex(this.getActivity());
		countrySpinner.setSelection(spinnerPosition);
		countryCode = CreateAccount_phonenumber.getCountryCode(this.getActivity().getApplicationContext(),spinnerPosition);

		// email spinner
		emailCellSpinner = (Spinner) layout.findViewById(R.id.email_cell_spin);
		ArrayAdapter<String> emailCellAdapter = new ArrayAdapter<String>(this.getActivity()
				.getBaseContext(), android.R.layout.simple_spinner_dropdown_item,
				this.getActivity().getResources().getStringArray(
						R.array.EmailCellSwtich));
		emailCellSpinner.setAdapter(emailCellAdapter);
		emailCellSpinner.setOnItemSelectedListener(new EmailCellSwitchListener(this));

		Button ok = (Button) layout.findViewById(R.id.share_next);
		Button cancel = (Button) layout.findViewById(R.id.share_cancel);
		View.OnClickListener nextListener = new NewContactNextListener(this);
		ok.setText(R.string.Next);
		ok.setOnClickListener(nextListener);
		cancel.setOnClickListener(new NewContactCancelListener(this));
	}

	@Override
	public void onCancel(DialogInterface dialog) {  
		// Cancelling by the back key or by tapping outside clears the same state as the Cancel
		// button.
		dismiss();  
		AppState.getInstance().clearSelectedRecipients();
		AppState.inviteLanguageIndex = -1;
		AppState.inviteMessage = "";
		AppState.inviterName = "";
		AppState.pathR = "";
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		LayoutInflater li = (LayoutInflater) this.getActivity().getLayoutInflater();
		LinearLayout layout = (LinearLayout) li.inflate(R.layout.addnewcontact_dialog, null);

		builder.setView(layout);
		setupViews(layout);

		// Create the AlertDialog object and return it
		return  builder.create();  

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the title on the dialog that onCreateDialog built.
		getDialog().setTitle(R.string.New_Contact);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}



}
