package ca.galdanex.camera;

import android.app.DialogFragment;
import android.view.View;

/**
 * Info button. It opens PhotoInfoDialogFragment for this image in dialog mode 1, while the face tag menu
 * uses mode 0.
 */
class InfoClickListener implements View.OnClickListener{
	
	final FullScreenPagerAdapter pagerAdapter;
	private final TouchImageView imgDisplay;
	
    InfoClickListener(FullScreenPagerAdapter adapter, TouchImageView touchImageView) {
		this.pagerAdapter = adapter;
		this.imgDisplay = touchImageView;
	}

	@Override
	public void onClick(View v) {
		DialogFragment InformationDialog = new PhotoInfoDialogFragment();     
		((PhotoInfoDialogFragment) InformationDialog).setPosition(imgDisplay);
		pagerAdapter.activity.settings.setPhotoDialogMode(1);
		InformationDialog.show((pagerAdapter.activity).getFragmentManager(), "InformationDialog");
	}

}
