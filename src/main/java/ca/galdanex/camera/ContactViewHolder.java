/*
 * Caches the views of one inflated contact row so getView can rebind a recycled row without
 * looking them up again.
 */
package ca.galdanex.camera;

import android.widget.ImageButton;
import android.widget.TextView;

class ContactViewHolder {
	final ContactListAdapter2 adapter;
	public TextView nameView, textCountView, photoCountView, voiceCountView, fileCountView, dateView;
	public ImageButton settingsButton;
	
	ContactViewHolder(ContactListAdapter2 adapter) {
		this.adapter = adapter;
	}
}
