/*
 * List adapter that shows each member name on a background of that member's color. The name is
 * prefixed with the me label when it equals the app's email id, and with the owner label when it
 * equals ownerName. names and colors are parallel arrays, and colors[position] must be a string
 * Color.parseColor accepts. Text is drawn black or white depending on the background's brightness.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class MemberColorAdapter extends ArrayAdapter<String>{
	String[] names;
	String[] colors;
	String ownerName;
	
	MemberColorAdapter(Context context, int textViewResourceId, String[] names, String[] colors, String ownerName) {
		super(context, textViewResourceId, names);
		this.names = names;
		this.colors = colors;
		this.ownerName = ownerName;
	}
		
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        
        // A recycled row supplied by the list is reused; a new row is inflated only when none is
        // given.
        if(null == convertView) {        
            LayoutInflater inflater = (LayoutInflater) super.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.wide_text_view, parent, false);
        } else {
            row = convertView;
        }
 
        TextView tv = (TextView) row.findViewById(R.id.wide_text_view_row);
        String meStr = (names[position].equals(AppState.getInstance().getEmailId())) ? 
        		super.getContext().getResources().getString(R.string.me) : "";
        String ownerStr = (names[position].equals(ownerName)) ? 
        		super.getContext().getResources().getString(R.string.owner) : "";
        int backColor = Color.parseColor(colors[position]);
        tv.setText(meStr + ownerStr + names[position]);
        tv.setBackgroundColor(backColor);
        
        // Weighted brightness on a 0 to 1 scale; e.g. pure yellow gives (0.299*255+0.587*255)/255
        // = 0.886, so 1-luma is 0.114, below 0.5, and the text is black; pure blue gives 0.114 and
        // white text.
        double luma = ( 0.299 * Color.red(backColor) + 0.587 * Color.green(backColor) + 0.114 * Color.blue(backColor) ) / 255;

        if (1-luma < 0.5) {
       	    tv.setTextColor(Color.BLACK);
       	}
       	else {
       	    tv.setTextColor(Color.WHITE);
       	}
        
		return row;
    }
}
