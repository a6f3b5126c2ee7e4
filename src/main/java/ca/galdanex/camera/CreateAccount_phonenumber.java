/*
 * Creates an account by phone number. The user picks a country from a spinner and types a number
 * and a password twice; onClick runs the same empty-field, match and network checks as the email
 * form and then starts CheckCellNumberTask. Country rows come from the CountryCodes string array,
 * and each row is split on commas into a dialing code and an ISO code. The static helpers map a
 * SIM or locale country to a row index, and a row index to its dialing code. onCreate preselects
 * the default row and stores its code in countryCode.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

public class CreateAccount_phonenumber extends Activity implements View.OnClickListener {
	
	protected EditText password;
	protected EditText confirmPassword;
	protected EditText phoneInput;
	protected Button createAccountButton;
	protected ProgressBar progressBar;
	static AlertDialog dialog=null;
	
	protected String cachedValue;
	
	protected String countryCode = "1";
	
	/**
	 * Picks the row to preselect. It tries an exact case-insensitive match of the SIM's ISO
	 * country against each entry's second field, then a substring match of the locale country, and
	 * otherwise returns row 30. onCreate uses the result for both the spinner's
	 * CountryCode_ISO_NAME rows and CountryCodes, so the two arrays must line up row by row.
	 */
	public static int findDefaultCountryIndex(Context context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if(manager != null) {
			String countryIsoCode = manager.getSimCountryIso();
			
			if(countryIsoCode != null && !countryIsoCode.isEmpty()) {
				String[] codes = context.getResources().getStringArray(R.array.CountryCodes);
				
				// find the ISO code of the country where the SIM card is from
				for(int i = 0; i < codes.length; ++i) {
					String[] entry = codes[i].split(",");
					
					// For example, an entry such as "44,GB" matches the SIM ISO "gb" after
					// trimming and lowercasing.
					if(entry[1].trim().toLowerCase().equals(countryIsoCode.trim().toLowerCase()))
						return i;
				}
			}
		}
		
		// otherwise fall back to the locale of the system
		String country = context.getResources().getConfiguration().locale.getCountry();
		
		if(!country.isEmpty()) {
			String[] codes = context.getResources().getStringArray(R.array.CountryCodes);
			
			for(int i = 0; i < codes.length; ++i) {
				String[] entry = codes[i].split(",");
				
				// Uses contains, not equals, so the locale country only has to appear inside the
				// second field; the first such row wins.
				if(entry[1].trim().toLowerCase().contains(country.trim().toLowerCase()))
					return i;
			}
		}
		
		// if none of the above works, use a fixed default entry
		return 30;
	}
	
	/**
	 * Reverse lookup by dialing code against each entry's first field. An unmatched code returns
	 * row 0, not an error.
	 */
	public static int findCountryIndex(Context context, String phoneCountryCode) {
		String[] codes = context.getResources().getStringArray(R.array.CountryCodes);
		
		for(int i = 0; i < codes.length; ++i) {
			String[] entry = codes[i].split(",");
			
			if(entry[0].trim().toLowerCase().equals(phoneCountryCode.trim().toLowerCase()) )
				return i;
		}
		
		return 0;
	}
	
	/**
	 * Returns the row's first field without trimming. An index at or past the end falls back to
	 * "1", the same value countryCode starts with.
	 */
	public static String getCountryCode(Context context, int index) {
		String[] codes = context.getResources().getStringArray(R.array.CountryCodes);
		
		if(index < codes.length) {
			String[] entry = codes[index].split(",");
			return entry[0];
		}
		
		return "1";
	}
	
	public boolean isNetworkAvailable() {
		
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
	    		&& connectivityManager.getActiveNetworkInfo().isAvailable()
	    		&& connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	@Override
	public void onBackPressed() {
		new ActivityFinisher().finish(this);
		finish();
	}
	
	@Override
	public void onClick(View v) {

		if (password.getText().toString().length() < 1 || confirmPassword.getText().toString().length() < 1 || phoneInput.getText().toString().length() < 1) 
		{
			Toast.makeText(this, this.getString(R.string.pleaseenternumberandpwd), Toast.LENGTH_LONG).show();
		}
		else if (!password.getText().toString().equals(confirmPassword.getText().toString())) 
		{
			Toast.makeText(this, this.getString(R.string.pwdnotmatch), Toast.LENGTH_LONG).show();
		}
		else 
		{
			if(isNetworkAvailable()) {
				progressBar.setVisibility(View.VISIBLE);
				// The verification attempt counter in AppState is reset before each new number
				// check.
				AppState.verificationAttempts = 0;
				CheckCellNumberTask checkCell = new CheckCellNumberTask(this, this );
		        checkCell.execute();
		        // Disabled after the task starts, so another tap cannot start a second check while
		        // the button stays disabled.
		        createAccountButton.setEnabled(false);
		        InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			} else {
				String title = this.getString(R.string.noconnection);
                Context context = getApplicationContext();
                Toast msg = Toast.makeText(context, title, Toast.LENGTH_LONG);
                msg.show();		
			}

		}
	}
	 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.create_account_activity_phone);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setAttributes(params);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		phoneInput = (EditText) findViewById(R.id.inputphonenumber);
		
		Spinner country_spinner;
		
		country_spinner = (Spinner) this.findViewById(R.id.phonenumberinput_spin);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item ,getResources().getStringArray(R.array.CountryCode_ISO_NAME) );    
        country_spinner.setAdapter(adapter);
        
        country_spinner.setOnItemSelectedListener(new CountrySelectedListener(this));
        
        int index = findDefaultCountryIndex(this);
        country_spinner.setSelection(index);
        // countryCode is set directly from the same index, so it holds the default row's code as
        // soon as onCreate returns.
        this.countryCode = getCountryCode(getApplicationContext(), index);
        

        // The values of password are obtained from user input.
        password = (EditText) findViewById(R.id.et_create_pw);
        confirmPassword = (EditText) findViewById(R.id.et_confirm_pw);
        confirmPassword.setOnEditorActionListener(new PhoneEditorActionListener(this));
        createAccountButton = (Button) findViewById(R.id.btn_create_account);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        createAccountButton.setOnClickListener(this);
	}
}
