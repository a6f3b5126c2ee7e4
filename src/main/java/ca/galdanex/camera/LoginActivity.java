/*
 * Runs the login screen. onCreate loads the stored account and locks the email field when one
 * exists. It picks the device identifier from the stored client id or the Wi-Fi MAC address, and
 * shows the terms dialog until they are accepted; with no stored id and Wi-Fi off it disables the
 * form and asks for Wi-Fi. attemptLogin builds the login from an email or a phone number joined to
 * its country code by "@", checks network and input, then starts LoginTask. onResume refills the
 * form from AppState and registers with SyncUtils until onStop.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.galdanex.sync.SyncUtils;

/**
 * This is the login activity that allows users to log into the application
 * with an email address or a phone number.
 */
public class LoginActivity extends Activity {
    protected EditText emailEdit;
    protected EditText passwordEdit;
    protected Button loginButton;
    protected Button createAccountButton;
    protected Button changeLoginMethodButton;
    /**
     * Static and assigned in onCreate, so attemptLogin relies on onCreate having run first.
     */
    protected static AccountStore accountManager;
    protected PhotoDatabase authHelper;
    protected ProgressBar loginProgress;
    private String macAddress;
    private Spinner countrySpinner;
    protected EditText phoneEdit;
    /**
     * Numeric code appended after "@" for phone logins; onCreate replaces this default with the
     * default country's code, and onResume with the saved login's code.
     */
    protected String countryCode = "1";
    protected TextView emailOrCellLabel;
    protected View phoneLayout;
    private String userEmail;
	private String accountId;
	private String password;

 
    
    /**
     * Three chained SHA-256 hex rounds, each hashing the previous digest with the password
     * appended; any change to the concatenation order or to the number of rounds gives a different
     * result.
     */
    static String hashPassword(String password) {
		String hash = password;
    	hash = QSystem.sha256Hex(hash + password);
        hash = QSystem.sha256Hex(hash + hash + hash + password);
        hash = QSystem.sha256Hex(hash + password);

        return hash;
    }   

    /**
     * Rounds are H(accid+pw+accid), then H(h+accid+h+pw+accid), then H(h+pw), where h is the
     * previous hex digest.
     */
    public static String hashCredentials(String accid, String login_password) {
    	String hash = accid;
        hash = QSystem.sha256Hex(hash + login_password + hash);
        hash = QSystem.sha256Hex(hash + accid + hash + login_password+ accid);
        hash = QSystem.sha256Hex(hash + login_password);

        return hash;
    }
    
    /**
     * Rounds are H(accid+pw+accid+pw), then H(h+accid+h+h+pw+accid), then H(accid+h+pw), where h
     * is the previous hex digest.
     */
    public static String hashCredentialsSalted(String accid, String login_password) {
    	String hash = accid; 
    	hash = QSystem.sha256Hex(hash + login_password + hash + login_password);
        hash = QSystem.sha256Hex(hash + accid + hash + hash + login_password + accid );
        hash = QSystem.sha256Hex(accid + hash + login_password);

        return hash;
    }
   
    /**
     * Processes the data that the user has entered, handles cases where 
     * the user left nonvalid input, and executes the LoginTask.
     */
    public void attemptLogin() {
    	// The getAllUsers array is read by position: index 1 is the account id and index 7 the
    	// email, so the array needs at least eight entries.
    	String[] account_info = accountManager.getAllUsers();
    	accountId = account_info[1];
    	userEmail = account_info[7];
    	
    	// With no stored email, the button label gives the mode. A label of UseCellToLogin means
    	// the form is in email mode, so the email field is used; otherwise the phone form gives,
    	// for example, "5550100@1" for country code 1.
    	if(userEmail == null || userEmail.isEmpty()){
    		String UseCell = this.getResources().getString(R.string.UseCellToLogin);
    	
    		if(changeLoginMethodButton.getText().toString().equals(UseCell)){
    			userEmail = emailEdit.getText().toString();
    		}else{
			userEmail = phoneEdit.getText().toString()+"@"+ countryCode;
    		}
    	
    	}else{
    		// A stored email is only shown as a hint and the field is locked, so the stored value,
    		// not the field text, is what gets sent.
    		emailEdit.setHint(userEmail);
    		emailEdit.setFocusable(false);
    		emailEdit.setClickable(false);
    	}
    
    	if(isNetworkAvailable()){
			password = passwordEdit.getText().toString();
	        // Both forms pass the "@" test, since the phone form always contains one; the check
	        // mainly requires a password of at least one character.
	        if (userEmail.contains("@") && passwordEdit.getText().toString().length() >= 1) {          	
	            loginProgress.setVisibility(View.VISIBLE);
	    		
	    		// Kept in AppState so onResume can put it back into the field.
	    		AppState.getInstance().setLoginPassword(passwordEdit.getText().toString());
	        	new LoginTask(this, this,accountId, userEmail, password).execute();
	        	
	        	// Disabling the three buttons stops another login from being started from this
	        	// screen.
	        	loginButton.setEnabled(false);
	        	
	            createAccountButton.setEnabled(false);
	            changeLoginMethodButton.setEnabled(false);
	        		
	    	    //if the keyboard is on, hide the keyboard when starting login
	    	   	View view = this.getCurrentFocus();
	    	   	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	   	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	        	
	        } else {
	            String message =  this.getResources().getString(R.string.pleaseenteremailandpwd); ;
	            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	           
	        }
    
    	}else{
    		//show message, must have network connection available for first time users.
    		    	
	    	String message = new StringBuilder().append(getApplicationContext().getResources().getString(R.string.noconnection)).append(" ").append(getApplicationContext().getResources().getString(R.string.firstloginneedconnect)).toString();
	    	Toast.makeText(getApplicationContext(),
	    			message,
				Toast.LENGTH_LONG).show();	
    	}
      	
    }
    
    /**
     * Determines if network access is available to the application when the user
     * tries to login. 
     * @return True, if the network is available, false otherwise.
     */
	public boolean isNetworkAvailable() {
 
		
		// The first check allows connected or connecting, and the second forces false unless the
		// network is available and connected, so a network that is still connecting counts as
		// offline.
		ConnectivityManager connec =  (ConnectivityManager)getSystemService(getBaseContext().CONNECTIVITY_SERVICE);
        boolean isOnLine = false;
        
        if (connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isConnectedOrConnecting()) {
        	isOnLine = true;
		}

		
		if (connec.getActiveNetworkInfo()==null 
           || !connec.getActiveNetworkInfo().isAvailable() 
           || !connec.getActiveNetworkInfo().isConnected()) {
        	isOnLine = false;
		} 


		return isOnLine;
	}
    
    /**
     * When the user presses the back button on the app, no other activity is launched.
     * Instead, the application is moved out of view and resumed back into the same
     * state it left off when re-entering.
     */
    @Override
    public void onBackPressed() {               
    	// The whole task moves to the background without finishing this activity, so the form
    	// keeps its state.
    	moveTaskToBack(true);
    }
    
    
    /**
     * Sets up the login form, the device identifier and, if they are not yet
     * accepted, the terms and conditions dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        authHelper = PhotoDatabase.getInstance(this);
        accountManager = AccountStore.getInstance(this);
    
        // Same positional reads as attemptLogin; userEmail decides below whether the email field
        // is locked and whether account creation is offered.
        String[] account_info = accountManager.getAllUsers();
    	accountId = account_info[1];
    	userEmail = account_info[7];

        setContentView(R.layout.login_activity);
         
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setAttributes(lp);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        emailEdit = (EditText) findViewById(R.id.et_un);
        phoneEdit = (EditText) findViewById(R.id.inputphonenumber);
        emailOrCellLabel = (TextView) findViewById(R.id.EmailOrCell);
        		
        phoneLayout = findViewById(R.id.linearLayoutphone);
        // Email mode is the default; onResume switches to phone mode if the saved login ends in
        // digits.
        phoneLayout.setVisibility(View.GONE);
        countrySpinner = (Spinner)findViewById(R.id.phonenumberinput_spin);
        
        ArrayAdapter<String> adapter =new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.CountryCode_ISO_NAME));
        countrySpinner.setAdapter(adapter);
       
        countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
        
        //set default country
        int default_Code = CreateAccount_phonenumber.findDefaultCountryIndex(this);
        // The spinner and countryCode come from the same index, so they agree before the user
        // picks a country.
        countrySpinner.setSelection(default_Code);
        countryCode = CreateAccount_phonenumber.getCountryCode(getApplicationContext(), default_Code);

        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi on, the MAC address becomes the AppState ak at once; the client id check
		// below may replace it.
		if (wifiManager.isWifiEnabled()) {
			macAddress = wifiManager.getConnectionInfo().getMacAddress();
			AppState.getInstance().setAk(macAddress);
		}
      
        passwordEdit = (EditText) findViewById(R.id.et_pw);
        passwordEdit.setOnEditorActionListener(new LoginDoneListener (this));
        
      changeLoginMethodButton = (Button)findViewById(R.id.btn_changeLoginMethod);
      changeLoginMethodButton.setOnClickListener(new LoginModeToggleListener (this));
      
        loginButton = (Button) findViewById(R.id.btn_Login);
        loginProgress = (ProgressBar) findViewById(R.id.progressBar1);
        
        createAccountButton = (Button) findViewById(R.id.createaccount);
        // Account creation is offered only when no email is stored; with one, the button is
        // disabled and the email is shown as a locked hint.
        if(userEmail == null || userEmail.isEmpty()){
        	createAccountButton.setOnClickListener(new AccountMethodClickListener (this));
        }else{
        	emailEdit.setHint(userEmail);
        	emailEdit.setFocusable(false);
        	emailEdit.setClickable(false);
        	createAccountButton.setEnabled(false);
        }
        loginProgress.setVisibility(View.GONE);
        loginButton.setOnClickListener(new LoginClickListener (this));
        String uniqueId = accountManager.getClientUniqueID();
		// A null or "0" id means no client id is saved. With Wi-Fi on, the MAC address is saved as
		// the id. With Wi-Fi off, the password and email fields take no input, the buttons are
		// disabled and a dialog offers to turn Wi-Fi on through EnableWifiListener.
		if(uniqueId == null || uniqueId.equals("0")){
			if (wifiManager.isWifiEnabled()) {
				String clientMac = wifiManager.getConnectionInfo().getMacAddress();
				AppState.getInstance().setAk(clientMac);
				AccountStore.getInstance(getApplicationContext()).setClientUniqueID(clientMac);
			} else {
			
				passwordEdit.setInputType(InputType.TYPE_NULL);
				emailEdit.setInputType(InputType.TYPE_NULL);
				
				loginButton.setEnabled(false);
				createAccountButton.setEnabled(false);
				changeLoginMethodButton.setEnabled(false);
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);;
				
				builder.setTitle("QM").setMessage("Wifi is off. Enable wifi to continue.");
				DialogInterface.OnClickListener dialogClickListener = new   EnableWifiListener(this, wifiManager);
				builder.setPositiveButton("Turn on Wifi", dialogClickListener);
				builder.show();
			}
		} else {
			// A saved id takes precedence over the MAC address set earlier.
			AppState.getInstance().setAk(uniqueId);
		}
		 //show the terms and conditions until they are accepted
        if(!accountManager.getDeviceAcceptedTerms()){
        	// Not cancelable, so back does not close it; the accept button's listener is handed
        	// the dialog.
        	final Dialog termsDialog = new BackgroundDialog(this,  this, android.R.style.Theme_DeviceDefault_NoActionBar);
        	termsDialog.setContentView(R.layout.dialog_terms_conditions);
        	termsDialog.setCancelable(false);
        	TextView tcv = (TextView)termsDialog.findViewById(R.id.terms_conditions_link);
        	tcv.setMovementMethod(LinkMovementMethod.getInstance());
            tcv.setText(Html.fromHtml("<a href='" + "https://www.appvendor.example/termsofuse.html" + "'> " + getString(R.string.termscondition) + " </a>"));

        	Button accept = (Button)termsDialog.findViewById(R.id.btn_accept_terms);
        	accept.setOnClickListener(new DismissDialogListener2 (this, termsDialog));        
        	termsDialog.show();
        }
    }
        
    /**
     * Called when the login activity is resumed. Restores the login and the
     * password kept in the session.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SyncUtils.currentActivity = this;
        
        String loginEmail = AppState.getInstance().getLoginEmail();
        String loginPassword = AppState.getInstance().getLoginPassword();
      
        if(loginEmail !=null && !loginEmail.isEmpty())
        {
        	// The saved login is split on "@", and an all-digit second part marks the phone form.
        	// "5550100@1" puts 5550100 in the phone field with country code 1, while an email
        	// restores email mode.
        	String[] parts = loginEmail.split("@");
        	
        	String cell = parts[1];//should be the country code.
        	if (cell.matches( "[0-9]+" ) ){
	        	phoneLayout.setVisibility(View.VISIBLE);
	        	emailEdit.setVisibility(View.GONE);
	        	emailOrCellLabel.setText(R.string.InputPhoneNumber);
	        	changeLoginMethodButton.setText(R.string.UseEmailToLogin);
	        	
	        	String phone = parts[0];
	        	phoneEdit.setText(phone, TextView.BufferType.EDITABLE);
	        	// The spinner index is looked up from the saved country code, so the spinner
	        	// matches countryCode.
	        	int cell_code_index = CreateAccount_phonenumber.findCountryIndex(getApplicationContext(), cell);
	        	countrySpinner.setSelection(cell_code_index);
	        	
	
	        	countryCode = cell;
	            
        	}else{
        		phoneLayout.setVisibility(View.GONE);
	        	emailEdit.setVisibility(View.VISIBLE);
	        	emailOrCellLabel.setText(R.string.EmailText);
	        	changeLoginMethodButton.setText(R.string.UseCellToLogin);
	        	emailEdit.setText(AppState.getInstance().getLoginEmail(), TextView.BufferType.EDITABLE);
        	}
            
        }
        
        // Only a non-empty saved password overwrites the field.
        if(loginPassword !=null && !loginPassword.isEmpty())
        {
        	passwordEdit.setText(AppState.getInstance().getLoginPassword(), TextView.BufferType.EDITABLE);
        }
    }

    /**
     * When the login activity stops, it is no longer kept as the current activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cleared only while SyncUtils still points at a LoginActivity, so an activity of another
        // type that registered after this one is left in place.
        if (SyncUtils.currentActivity instanceof LoginActivity) {
            SyncUtils.currentActivity = null;
        }
    }
}
