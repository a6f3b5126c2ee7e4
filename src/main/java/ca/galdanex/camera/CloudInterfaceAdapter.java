/*
 * Renders each row of the cloud-provider list as a logo image only, taking the picture from a list
 * parallel to the dialog's name list. When the device locale is simplified Chinese, the row
 * position is first remapped through CloudInterfaceDialog.localeIndexes. The click listener uses
 * the same table, so the logo shown and the provider chosen stay paired.
 */
package ca.galdanex.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

public class CloudInterfaceAdapter extends ArrayAdapter {
	final CloudInterfaceDialog dialog;

	  private final Context context;
	  private ArrayList names;
	  private ArrayList images;
	  
	  public CloudInterfaceAdapter(CloudInterfaceDialog dialog, Context context, ArrayList names, ArrayList imgs) {
	    // The superclass gets the names list, so the row count follows the names, while getView
	    // inflates its own row layout.
	    super(context, R.layout.group_tagging_dropdown_dark, names);
		this.dialog = dialog;
	    this.context = context;
	    this.names = names;
	    this.images = imgs;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView = convertView;
	    
	    if (rowView == null) {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      rowView = inflater.inflate(R.layout.listitem_image,  parent, false);
	    }

	    ImageView logo = (ImageView) rowView.findViewById(R.id.logo);
		Locale loc=this.dialog.getResources().getConfiguration().locale;

		if(loc.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())&&loc.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
		{
			// Example: in simplified Chinese, row 1 reads image index 4.
			position=CloudInterfaceDialog.localeIndexes[position];
		}
		int imgId = (int)images.get(position); 
		// A zero resource id is skipped rather than passed to setImageResource.
		if(imgId!=0){
	      logo.setImageResource((int)images.get(position));
		}
	    
	    return rowView;
	  }

	
}
