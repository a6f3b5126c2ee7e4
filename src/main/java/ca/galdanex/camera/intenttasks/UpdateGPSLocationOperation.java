/*
 * Saves location data for photos. A command passes the intent's location list and file path list
 * to UpdateGPSLocationRequest. The query reply asks the service to rebuild the search list, then
 * starts a cloud photo sync when a network is present and the cloud service is running.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.NetworkState;
import ca.galdanex.camera.request.GenerateListForSearchRequest;
import ca.galdanex.camera.request.UpdateGPSLocationRequest;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;

import java.util.ArrayList;

public class UpdateGPSLocationOperation extends DBOperation {

    public UpdateGPSLocationOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        // The search-list request goes out whether or not the sync below runs.
        new GenerateListForSearchRequest(this.context).send();
        if(NetworkState.getState(this.context) != NetworkState.NONE && CloudUtils.createCloudService() != null && CloudUtils.createCloudService().isRunning()) {

            new ShareContext(CloudUtils.createCloudService(), RecordStore.getInstance(context),
                    PhotoHandler.getInstance(), FileType.PHOTO).
                    execute(new ArrayList[]{new ArrayList()});
        }
    }

    @Override
    protected void runCommand() {
        ArrayList photoLocations = intent.getStringArrayListExtra("ca.galdanex.camera.PhotoLocation");
        // Both lists are forwarded as read, and the request accepts them even when null.
        ArrayList filePaths = intent.getStringArrayListExtra("ca.galdanex.camera.NewFilePath");

        new UpdateGPSLocationRequest(this.context, photoLocations, filePaths).send();
    }
}
