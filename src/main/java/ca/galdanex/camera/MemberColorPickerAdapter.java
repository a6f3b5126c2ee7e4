/*
 * Adapter for the settings screen's member list. Each row shows a member name, a bar in that
 * member's color and a button that opens a ColorPickerDialogFragment for that row. The colors
 * field refers to the array passed in, and setColor changes that array in place when the dialog
 * commits. Every code holding the same array therefore sees the picked colors.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MemberColorPickerAdapter extends ArrayAdapter<String> {
	final ContactSettingsActivity activity;
	String[] names;
	String[] colors;
	/**
	 * Separate from activity: this one is read only for the OWNER intent extra, while activity
	 * supplies the fragment manager for the picker dialog.
	 */
	ContactSettingsActivity settingsActivity;
	String myName;
	
	public MemberColorPickerAdapter(ContactSettingsActivity activity, Context context, int textViewResourceId, String[] names, String[] colors, ContactSettingsActivity settingsActivity) {
		super(context, textViewResourceId, names);
		this.activity = activity;
		this.names = names;
		this.colors = colors;
		this.settingsActivity = settingsActivity;
		// Read once at construction, so the me label follows the email id that was current when
		// the adapter was built.
		this.myName = AppState.getInstance().getEmailId(); 
	}
	
	/**
	 * colorIndex is the row position handed to the picker; an index outside colors throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setColor(String color, int colorIndex){
		colors[colorIndex] = color;
	}
		
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) super.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call rather than reusing convertView, so each row gets
        // a new listener bound to its current position.
        View row = inflater.inflate(R.layout.chat_member_colorpicker, parent, false);        
 
        TextView tv = (TextView) row.findViewById(R.id.thread_member_name);
        String meStr = (names[position].equals(myName)) ? 
        		super.getContext().getResources().getString(R.string.me) : "";
        String ownerStr = (names[position].equals(settingsActivity.getIntent().getStringExtra("OWNER"))) ? 
        		super.getContext().getResources().getString(R.string.owner) : "";
        tv.setText(meStr + ownerStr + names[position]);
        
        RelativeLayout colorBar = (RelativeLayout) row.findViewById(R.id.thread_member_color);
        // Color.parseColor throws on a string it cannot read, so every entry in colors must be a
        // valid color string.
        colorBar.setBackgroundColor(Color.parseColor(colors[position]));
        
        ImageButton pickerButton = (ImageButton) row.findViewById(R.id.thread_color_picker);
        // The listener captures position, so the dialog it opens edits colors[position] for this
        // row only.
        pickerButton.setOnClickListener(new OpenColorPickerListener(this, position));
 
        return row;
    }
    
    
}
