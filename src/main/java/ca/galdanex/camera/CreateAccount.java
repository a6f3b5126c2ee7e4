/*
 * Collects an email address and a password typed twice. It starts RegisterAccountTask only when
 * all three fields are filled, the passwords match and a network is connected; each failed check
 * shows a toast instead. onCreate wires the button to onClick and the confirm field to an editor
 * action listener, and hides the progress bar until a task starts.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

public class CreateAccount extends Activity implements View.OnClickListener {
	
	protected EditText password;
	protected EditText confirmPassword;
	protected EditText email;
	protected Button createAccountButton;
	protected ProgressBar progressBar;
	
	protected String cachedValue;
	
	/**
	 * True only when an active network exists and reports connected-or-connecting, available and
	 * connected. A null active network returns false before the later calls run.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) 
	          getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()
	    		&& connectivityManager.getActiveNetworkInfo().isAvailable()
	    		&& connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	
	@Override
	public void onBackPressed() {
		// Runs ActivityFinisher's finish on this activity before finishing it.
		new ActivityFinisher().finish(this);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Empty fields are checked before matching, so two empty passwords get the empty-field
		// message, not the mismatch message.
		if (password.getText().toString().length() < 1 || confirmPassword.getText().toString().length() < 1
				|| email.getText().toString().length() < 1) {
			Toast.makeText(this, this.getString(R.string.pleaseenteremailandpwd), Toast.LENGTH_LONG).show();
			
		}
		else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
			Toast.makeText(this, this.getString(R.string.pwdnotmatch), Toast.LENGTH_LONG).show();
		}
		else {
			if(isNetworkAvailable()) {
				// The button is disabled right after the task starts, so further taps do nothing
				// while it stays disabled. The keyboard is then hidden using the focused view's
				// window token.
				progressBar.setVisibility(View.VISIBLE);
				RegisterAccountTask setupUserTask = new RegisterAccountTask(this, this, 1);
		        setupUserTask.execute();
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
		setContentView(R.layout.create_account_activity);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setAttributes(params);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
        // The values of password are obtained from user input.
        password = (EditText) findViewById(R.id.et_create_pw);
        confirmPassword = (EditText) findViewById(R.id.et_confirm_pw);
        confirmPassword.setOnEditorActionListener(new CreateAccountEditorActionListener(this));
        email = (EditText) findViewById(R.id.et_create_email);
        createAccountButton = (Button) findViewById(R.id.btn_create_account);
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        progressBar.setVisibility(View.GONE);
        createAccountButton.setOnClickListener(this);
	}
}
