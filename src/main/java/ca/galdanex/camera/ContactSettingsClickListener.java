/*
 * Opens ContactSettingsActivity for one list row when its settings button is pressed. It passes
 * that row's name, vfName, owner, recipient and colour arrays, and default setting, all read from
 * the fragment's lists.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ca.galdanex.sync.CountSizePair;

class ContactSettingsClickListener implements View.OnClickListener {
	final ContactListAdapter2 adapter;
    /**
     * Captured when the row is bound; onClick reads the fragment's lists at this index as they
     * stand at click time.
     */
    private final int position;
 
    ContactSettingsClickListener(ContactListAdapter2 adapter, int position) {
    	this.adapter = adapter;
        this.position = position;
    }
 
    @Override
    public void onClick(View v) {
        // adapter.context must be an Activity, because the request is started from it below with
        // code 16.
        Intent intent = new Intent(adapter.context.getApplicationContext(), ContactSettingsActivity.class);
        String vfName = (String)adapter.fragment.vfNames.get(position);
		String owner = (String)adapter.fragment.owners.get(position);
		intent.putExtra("DISPLAYNAME", (String)adapter.fragment.names.get(position));
		intent.putExtra("VFNAME", vfName);
		intent.putExtra("OWNER", owner);
		intent.putExtra("RECIPIENT", (String[])adapter.fragment.recipients.get(position));
		intent.putExtra("RECIPIENTCOLOR", (String[])adapter.fragment.recipientColors.get(position));
		intent.putExtra("DEFAULTSETTING", ((CountSizePair)adapter.fragment.defaultSettings.get(position)).toString());

        ((Activity)this.adapter.context).startActivityForResult(intent,16);   
    }
}
