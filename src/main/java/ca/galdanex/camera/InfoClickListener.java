package ca.galdanex.camera;

import android.app.DialogFragment;
import android.view.View;

/**
 * Info button. It opens FaceTagDialog for this image in dialog mode 1, while the face tag menu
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
		DialogFragment InformationDialog = new FaceTagDialog();     
		((FaceTagDialog) InformationDialog).setPosition(imgDisplay);
		pagerAdapter.activity.settings.setDialogMode(1);
		InformationDialog.show((pagerAdapter.activity).getFragmentManager(), "InformationDialog");
	}

}
