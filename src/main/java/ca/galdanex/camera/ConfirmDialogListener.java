/*
 * Dialog button handler that closes the dialog, then runs the given action only if
 * CloudUtils.createCloudService() returns a non-null service.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

import ca.galdanex.sync.CloudUtils;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	private final Runnable onConfirm;

	ConfirmDialogListener(Runnable onConfirm) {
		this.onConfirm = onConfirm;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		if (CloudUtils.createCloudService() != null) {
			onConfirm.run();
		}
	}
}
