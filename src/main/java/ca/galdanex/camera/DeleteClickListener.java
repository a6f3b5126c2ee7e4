/*
 * Positive-button handler of the delete confirmation dialog. For the current user, it writes new
 * sync status values into PhotoDatabase for each selected photo id. It then reopens the current
 * gallery page. If a cloud service can be created and is running, it also starts a
 * MessageFilterTask over photos.
 */
package ca.galdanex.camera;

import android.content.DialogInterface;

import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.MessageFilterTask;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;

import java.util.ArrayList;

class DeleteClickListener implements DialogInterface.OnClickListener{
	final SelectionModeListener owner;

    DeleteClickListener(SelectionModeListener owner) {
                this.owner = owner;
        }

	@Override
	public void onClick(DialogInterface dialog, int which) {

		ArrayList filePaths = AppState.getInstance().getSelectedItems();
		PhotoDatabase db = PhotoDatabase.getInstance(owner.activity
				.getApplicationContext());
		for (int i = 0; i < filePaths.size(); i++) {
			// AppState's selected items hold Integer ids here, and each id is passed to the
			// database as a string.
			Integer file = (Integer) filePaths.get(i);
			try {
				// Each update holds the lock on the shared database instance. A failure on one id
				// is caught, so the remaining ids are still updated.
				synchronized (db) {
					db.updateSyncStatusById(AppState.getInstance()
							.getUserName(), 2,
							3, String.valueOf(file));
				}
			} catch (Exception e) {
			}

		}
		// The page is reopened from the updated database before any cloud work starts.
		owner.activity.reopenCurrent(); 
		// sync the deletion with the cloud service when it is available
		if (CloudUtils.createCloudService() != null)
			if (CloudUtils.createCloudService().isRunning()) {
				// The task's only argument is a single empty list.
				new MessageFilterTask(CloudUtils.createCloudService(),
						RecordStore.getInstance(owner.activity
								.getApplicationContext()), PhotoHandler
								.getInstance(), FileType.PHOTO).execute(new ArrayList[] { new ArrayList() });

			}

	}
}
