/*
 * Shows a list dialog for choosing a cloud provider. onCreate collects the label of every
 * CloudProvider except the one matching NOTSET's label. onCreateView builds six logos, with the
 * first chosen by locale, and hands both lists to CloudInterfaceAdapter. A
 * CloudInterfaceItemClickListener then turns a tap into the selected provider. getInstance hands
 * out one shared fragment, and an optional DismissListener is told when the dialog closes.
 */
package ca.galdanex.camera;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import ca.galdanex.sync.CloudProvider;

public class CloudInterfaceDialog extends DialogFragment {
	DismissListener dismissListener=null;
	public void setDismissListener(DismissListener listener)
	{
		dismissListener=listener;
	}
	static int[] identityIndexes = {0, 1, 2, 3, 4, 5};
	// list position to provider index when the list is shown in simplified Chinese order
	static int[] localeIndexes  = {0, 4, 5, 1, 2, 3};

	ArrayAdapter adapter ;
	Activity activity;
	/**
	 * Created lazily by getInstance and then reused, so every caller shares this one fragment and
	 * its dismiss listener.
	 */
	static CloudInterfaceDialog instance = null;
	static CloudInterfaceDialog getInstance() {
		if(instance==null)
		{
			instance = new CloudInterfaceDialog();
	
			Bundle args = new Bundle();
			instance.setArguments(args);
		}
		return instance;
	}
	
	ArrayList itemNames;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		itemNames=new ArrayList();
		CloudProvider[] cp = CloudProvider.values();
		for(CloudProvider p : cp)
		{
			String str = p.getLabel();
			// The filter compares labels, so any provider whose label equals NOTSET's label is
			// left out as well.
			if(!str.equals(CloudProvider.NOTSET.getLabel()))
				itemNames.add(str);
		}
		setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle(R.string.Select_a_Cloud_Client);

		View view = inflater.inflate(R.layout.dialog_select_cloud_interface,
				container, false);
		ArrayList	imgs= new ArrayList();
		Locale loc=this.getResources().getConfiguration().locale;
		// Only the first image depends on the locale; the remaining five are added in the same
		// order in both cases.
		if(loc.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())&&loc.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
		{
			imgs.add(R.drawable.image_none_ch);
		}
		else
		{
			imgs.add(R.drawable.image_none);
		}

		imgs.add(R.drawable.image_dropbox);
		imgs.add(R.drawable.image_google_drive);
		imgs.add(R.drawable.image_onedrive);
		imgs.add(R.drawable.image_kuaipan);
		imgs.add(R.drawable.image_kupan);
		adapter=new CloudInterfaceAdapter(this, activity, itemNames, imgs);	
		ListView listView = (ListView) view.findViewById(R.id.interface_list);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new CloudInterfaceItemClickListener(this));
		
		return view;
	}
	
	@Override
    public void onDismiss(DialogInterface dialog)
    {
        // The listener is notified after the framework has finished its own dismissal handling.
        super.onDismiss(dialog);
		if(dismissListener!=null)
		{
			dismissListener.onDismissed();
		}
    }
}
