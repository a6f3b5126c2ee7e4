/*
 * Click handler for the cloud-change dialog's button: opens the cloud selection dialog, then
 * dismisses the clicked dialog.
 */
package ca.galdanex.sync;

import android.app.Activity;
import android.content.DialogInterface;

import ca.galdanex.camera.CloudInterfaceDialog;
import ca.galdanex.camera.ProfilePageActivity;

class ChooseCloudListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    ChooseCloudListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i) {
        CloudInterfaceDialog cloudInterface = new CloudInterfaceDialog();
        // Only a ProfilePageActivity is told when the selection dialog closes; other activities
        // just show it.
        if (activity instanceof ProfilePageActivity)
            cloudInterface.setDismissListener((ProfilePageActivity) activity);

        cloudInterface.show(activity.getFragmentManager(), "SelectCloud");
        dialog.dismiss();
    }
}
