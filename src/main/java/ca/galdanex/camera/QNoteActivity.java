/*
 * Shows a list of notes in which an optional row built from the stored login password comes first,
 * followed by notes with status 1 read from the database. initNoteList builds the list and its
 * adapter once in onCreate, and refreshNoteList later swaps new rows into that same adapter after
 * any child activity returns. The static TextHandler.activity refers to this activity only between
 * onResume and onPause.
 */
package ca.galdanex.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.RecordField;
import ca.galdanex.sync.TextHandler;

import java.util.ArrayList;

public class QNoteActivity extends KeyAwareActivity {

	/**
	 * Created in initNoteList and reused by refreshNoteList through setItems, so refreshNoteList
	 * must not run before onCreate has built the list.
	 */
	private NoteListAdapter adapter = null;
	
	/**
	 * Builds a seven-slot row laid out by RecordField indices so it can sit in the list beside
	 * database rows, with ID set to DatabaseHelper.unsetValue rather than a real row id. Returns
	 * null while the stored password still equals the fixed default marker, so then no password
	 * row is shown.
	 */
	private String[] getPasswordItem() {
	    String password = AccountStore.getInstance(getApplicationContext()).getLoginPwdVF0();
	    String[] items = new String[7];
	    items[RecordField.ID.getIndex()] = DatabaseHelper.unsetValue;
	    items[RecordField.TITLE.getIndex()] = getResources().getString(R.string.My_QM_password);
	    items[RecordField.CONTENT.getIndex()] = password;
	    items[RecordField.SOURCE.getIndex()] = "";
	    items[RecordField.VERSION.getIndex()] = "0";
	    items[RecordField.STATUS.getIndex()] = "0";
	    items[RecordField.DATE.getIndex()] = "                  ";
	    if(password.equals("loginpwd_VF0_default"))
	        return null;
	    return items;
    }
	
	private void initNoteList() {
		
	    ListView lv = (ListView) findViewById(R.id.list);
	    ArrayList<String[]> items = new ArrayList<String[]>();
	    
	    String[] loginPwdAsMemo = getPasswordItem();
	    
	    if(loginPwdAsMemo != null)
	        items.add(loginPwdAsMemo);
	    
	    
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());		
		// Locks the shared helper singleton, the same object QSystem locks around its queries, so
		// that reads from different threads do not interleave.
		synchronized(dbHelper) {
		    ArrayList<String[]> fileItems = dbHelper.getNotesByStatus(null, Integer.valueOf(1));
		    items.addAll(fileItems);
		}
		
		adapter = new NoteListAdapter(this, getApplicationContext(), items);
		lv.setAdapter(adapter);	
	    // The listener gets the same list the adapter shows, so a click position indexes straight
	    // into it, with position 0 being the password row when that row is present.
	    lv.setOnItemClickListener( new NoteItemOpenListener(this, items) );
	}
	
	/**
	 * Passes 0 both as the type extra and as the request code. Whatever result comes back,
	 * onActivityResult reloads the list.
	 */
	final void openNewNote() {
	    Intent it = new Intent(this, NoteEdit.class);
	    int type = 0;
        it.putExtra("type", type);
        startActivityForResult(it, type);
	}
	
	public void refreshNoteList() {
	    ArrayList<String[]> items = new ArrayList<String[]>();
	    String[] loginPwdAsMemo = getPasswordItem();
	    if(loginPwdAsMemo != null)
	        items.add(loginPwdAsMemo);
	    DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
	    synchronized(dbHelper) {
            ArrayList<String[]> fileItems = dbHelper.getNotesByStatus(null, Integer.valueOf(1));
            items.addAll(fileItems);
	    }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();	    
        ListView lv = (ListView) findViewById(R.id.list);
        // The click listener is replaced so that it indexes the rebuilt list, because the listener
        // set in initNoteList still holds the old list.
        lv.setOnItemClickListener( new NoteItemClickListener(this, items ) );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
	    super.onActivityResult(requestCode, resultCode, it);
        // Reloads for every request and result code, including a cancelled edit.
        refreshNoteList();
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notes_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		DatabaseHelper.getInstance(getApplicationContext());
		
		initNoteList();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.qnote, menu);
		
	    // The new-note menu item is shown as this custom button with white text. Taps on the
	    // button go to NoteClickListener rather than through onOptionsItemSelected.
	    Button view = new Button(this);
	    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    view.setText(R.string.qnote_new_note);
	    view.setTextColor(0xFFFFFFFF); 
	    view.setBackgroundResource(R.drawable.title_btn_right);
	    view.setOnClickListener(new NoteClickListener(this));
		
		MenuItem item = menu.findItem(R.id.new_note);
		item.setActionView(view);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.new_note:
		    openNewNote();
		    break;
		}
		// Returns true even for ids not handled above, so those selections are never passed on to
		// the superclass.
		return true;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        TextHandler.activity = null;
    }	
	
	@Override
    protected void onResume() {
	    super.onResume();
	    TextHandler.activity = this;
	}	
	
}
