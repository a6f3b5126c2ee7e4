/*
 * Lets the user edit a message thread's settings: its display name, member colors, and the default
 * allowed-views and duration values. onCreate reads the current values from intent extras, fills
 * the name field and member list, and builds two autocomplete fields whose hints show the current
 * defaults. Pressing the action bar's home button parses both fields. It then writes the colors,
 * the default setting and any changed display name to the shared DatabaseHelper while holding a
 * lock on it, returns the new values in the result intent and finishes.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import ca.galdanex.sync.CountSizePair;
import ca.galdanex.sync.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;

public class ContactSettingsActivity extends KeyAwareActivity {
	
	/**
	 * Eight six-digit hex RGB strings with no leading '#'.
	 */
	public static final String[] colors = { "33B5E5", "FF4444", "99CC00", "AA66CC", "FFBB33", "C0C0C0", "FF8800", "669900" };
	
	EditText threadName;
	String[] recipients, recipientColors;
	AutoCompleteTextView allowedViewsInput, durationInput;
	/**
	 * Default pair from the DEFAULTSETTING extra. In this activity count holds the allowed views
	 * and bytes the duration, with -1 meaning unlimited.
	 */
	CountSizePair defaultSetting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat_thread_options);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Both arrays go to the member adapter here, and are later written to the database and
		// returned in whatever state they are in then.
		recipients = this.getIntent().getStringArrayExtra("RECIPIENT");
		recipientColors = this.getIntent().getStringArrayExtra("RECIPIENTCOLOR");
		String displayName = this.getIntent().getStringExtra("DISPLAYNAME");
		
		threadName = (EditText)findViewById(R.id.thread_name);
		threadName.setText(displayName);
		MemberColorPickerAdapter adapter = new MemberColorPickerAdapter(this, this, R.layout.listitem_mainactivity, recipients, recipientColors, this);
		
		LinearLayout parent = (LinearLayout)findViewById(R.id.thread_options_parent);
		parent.setOnTouchListener(new HideKeyboardIfFocusedListener(this));
		
		ListView lv = (ListView)findViewById(R.id.thread_members_list);
		lv.setOnTouchListener(new HideKeyboardTouchListener(this));
		lv.setAdapter(adapter);
		
		this.allowedViewsInput = (AutoCompleteTextView)findViewById(R.id.EditText_allowedViews);
		durationInput = (AutoCompleteTextView)findViewById(R.id.EditText_duration);
		
		String tmp = this.getIntent().getStringExtra("DEFAULTSETTING");
		// Starting from -1/-1 means a missing or unparsable DEFAULTSETTING extra leaves both
		// values unlimited. If the parsing constructor throws, the empty catch keeps this pair.
		defaultSetting = new CountSizePair(-1, -1L);
		
		try {
			defaultSetting = new CountSizePair(tmp);
		}
		catch(Exception e) {}
		
		// Suggestions for allowed views; with a threshold of 1 the dropdown filters after one
		// typed character.
		ArrayList<String> testSuggestions = new ArrayList<String>();
		testSuggestions.add("1");
		testSuggestions.add("3");
		testSuggestions.add(this.getApplication().getResources().getString(R.string.unlimited));
		
		DropdownAdapter adapter_allowedviews = new DropdownAdapter(this, R.layout.group_tagging_dropdown_dark, testSuggestions.toArray(new String[0]));
		
		allowedViewsInput.setAdapter(adapter_allowedviews);
		allowedViewsInput.setThreshold(1);
		
		// The hint shows the current default; for example, count 3 gives the hint "3", while -1
		// shows the unlimited string.
		if(defaultSetting != null && defaultSetting.count != -1)
			allowedViewsInput.setHint(String.valueOf(defaultSetting.count));
		else
			allowedViewsInput.setHint(this.getApplication().getResources().getString(R.string.unlimited) );
		
		allowedViewsInput.setOnTouchListener(new ShowDropDownTouchListener(this, adapter_allowedviews));
	
		// The variable is reused for the duration suggestions; the first adapter stays attached to
		// allowedViewsInput.
		testSuggestions = new ArrayList<String>();
		testSuggestions.add("10");
		testSuggestions.add("60");
		testSuggestions.add(this.getApplication().getResources().getString(R.string.unlimited));
		
		adapter_allowedviews = new DropdownAdapter(this, R.layout.group_tagging_dropdown_dark, testSuggestions.toArray(new String[0]));
						
		durationInput.setAdapter(adapter_allowedviews);
		durationInput.setThreshold(1);
		
		if(defaultSetting != null && defaultSetting.bytes != -1)
			durationInput.setHint(String.valueOf(defaultSetting.bytes));
		else
			durationInput.setHint(this.getApplication().getResources().getString(R.string.unlimited));
		
		durationInput.setOnTouchListener(new ShowSecondDropDownTouchListener(this, adapter_allowedviews));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home button is handled, but every item returns true, so all selections count as
		// consumed.
		switch (item.getItemId()) {
			case android.R.id.home: {
				boolean hasError = false;
				// Starting from the stored default means an empty field keeps it. The unlimited
				// text or "0" forces -1, and any other text must parse as an int.
				int allowedViews = -1;
				if(this.defaultSetting != null)
					allowedViews = this.defaultSetting.count;
				
				String allowedViews2 = allowedViewsInput.getText().toString();
				if(allowedViews2.equals( this.getApplication().getResources().getString(R.string.unlimited) ) || allowedViews2.equals("0"))
					allowedViews = -1;
				else if(!allowedViews2.isEmpty())
				{
					// hasError is set before parsing and cleared only on success, so for example
					// "abc" keeps the default count and marks an error.
					hasError = true;
					try {
						allowedViews = Integer.parseInt(allowedViews2);
						hasError = false;
					}
					catch( NumberFormatException e)
					{
						
					}
				}
				
				// Any value below 1, for example a typed "-5", becomes -1, the unlimited marker.
				if(allowedViews < 1)
					allowedViews = -1;
				
				long durationValue = -1;
				if(this.defaultSetting != null)
					durationValue = this.defaultSetting.bytes;
				
				// Same rules as the view count, but here a parse failure sets hasError directly
				// and keeps the default duration.
				String durationValue2 = durationInput.getText().toString();
				
				if(durationValue2.equals(this.getApplication().getResources().getString(R.string.unlimited)) || durationValue2.equals("0"))
					durationValue = -1;
				else if(!durationValue2.isEmpty())
				{
					try {
						durationValue = Long.parseLong(durationValue2);
					}
					catch(NumberFormatException e)
					{
						hasError = true;
					}
				}
				
				if(durationValue < 1)
					durationValue = -1;
				
				// An error only shows a toast; saving and finishing still go ahead with the
				// fallback values.
				if(hasError) {
					Toast.makeText(this, this.getResources().getString(R.string.invalidtimesetting), Toast.LENGTH_SHORT).show();
				}
				
				// The display name is written only when it differs from the DISPLAYNAME extra that
				// opened the screen.
				String newName = threadName.getText().toString();

				//database access!
				DatabaseHelper db = DatabaseHelper.getInstance(this.getApplicationContext());

				// Locks the shared helper instance, so these updates run as one block with respect
				// to any other code synchronizing on it.
				synchronized(db) {
					String vfName = this.getIntent().getStringExtra("VFNAME");
					String ownerName = this.getIntent().getStringExtra("OWNER");
					
					db.updateRecipientColors(ownerName, vfName, new ArrayList<String>(Arrays.asList(this.recipients)), new ArrayList<String>(Arrays.asList(this.recipientColors)) );
					db.updateDefaultSetting(vfName, ownerName, new CountSizePair(allowedViews, durationValue));
					
					// update the message thread's display name
					if(!newName.equals(this.getIntent().getStringExtra("DISPLAYNAME") ) )
						db.updateVfDisplayName(ownerName, vfName, newName);
				}

				Intent intent = new Intent();
				intent.putExtra("DISPLAYNAME", newName);
				intent.putExtra("RECIPIENTCOLOR", recipientColors);
				// Returned as "count|duration|"; for example, 3 views and 60 give "3|60|", and
				// unlimited values appear as -1.
				intent.putExtra("DEFAULTSETTING", String.valueOf(allowedViews) + "|" + String.valueOf(durationValue) + "|");
				this.setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
		return true;
	}
	
}
