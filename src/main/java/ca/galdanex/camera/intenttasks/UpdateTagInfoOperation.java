/*
 * Updates tag, location and event text on a set of photos. A command copies these strings and the
 * ID list into UpdateTagInfoRequest. The query reply requests a fresh search list and, when a
 * network is present and the cloud service is running, starts a photo sync over an empty list.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.NetworkState;
import ca.galdanex.camera.request.GenerateListForSearchRequest;
import ca.galdanex.camera.request.UpdateTagInfoRequest;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;

import java.util.ArrayList;

public class UpdateTagInfoOperation extends DBOperation {

    public UpdateTagInfoOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        new GenerateListForSearchRequest(this.context).send();
        // Each condition short-circuits, so isRunning is called only on a non-null service and
        // offline devices skip the sync.
        if(NetworkState.getState(this.context) != NetworkState.NONE && CloudUtils.createCloudService() != null && CloudUtils.createCloudService().isRunning()) {

            new ShareContext(CloudUtils.createCloudService(), RecordStore.getInstance(context),
                    PhotoHandler.getInstance(), FileType.PHOTO).
                    execute(new ArrayList[]{new ArrayList()});
        }
    }

    @Override
    protected void runCommand() {
        ArrayList photoIds = intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
        String tagInfo = intent.getStringExtra("ca.galdanex.camera.TagInfo");
        String photoLocation = intent.getStringExtra("ca.galdanex.camera.PhotoLocation");
        String eventName = intent.getStringExtra("ca.galdanex.camera.EventName");

        new UpdateTagInfoRequest(this.context, photoIds, tagInfo, photoLocation, eventName).send();
    }
}
