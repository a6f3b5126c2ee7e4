/*
 * Applies a provider choice from the cloud dialog. It maps the tapped row to a CloudProvider and
 * records that choice globally and per account. It may then start a connection, and finally it
 * closes the dialog and notifies its listener.
 */
package ca.galdanex.camera;

import android.view.View;
import android.widget.AdapterView;

import java.util.Locale;

import ca.galdanex.sync.CloudProvider;
import ca.galdanex.sync.CloudUtils;

class CloudInterfaceItemClickListener implements AdapterView.OnItemClickListener {
	final CloudInterfaceDialog dialog;
	CloudInterfaceItemClickListener(CloudInterfaceDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		Locale loc=dialog.getResources().getConfiguration().locale;
		if(loc.getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())&&loc.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
		{
			// This is the same mapping the adapter uses, so the tapped logo and the chosen
			// provider agree; for example, Chinese row 3 selects values()[1].
			position=CloudInterfaceDialog.localeIndexes[position];
		}
		CloudUtils.currentCloud = CloudProvider.values()[position];
		String thirdPartyCloudName = CloudProvider.values()[position].getLabel();
		
		// The label is stored per account, keyed by the current user's email id.
		AccountStore.getInstance(dialog.getActivity().getApplicationContext()).setThirdPartyCloudName(AppState.getInstance().getEmailId(), thirdPartyCloudName);
		switch(position){
		default:
	// Connecting needs some network, a service from createCloudService and a provider other than
	// NONE; otherwise the choice is only saved.
	if(NetworkState.getState(dialog.getActivity().getApplicationContext())!=NetworkState.NONE&&CloudUtils.createCloudService()!=null && CloudUtils.currentCloud != CloudProvider.NONE){
		CloudUtils.createCloudService().connect(dialog.activity);
	}
			dialog.dismiss();	
			if(dialog.dismissListener!=null)
			{
				dialog.dismissListener.onDismissed();
			}
			return;
		}
	}

}
