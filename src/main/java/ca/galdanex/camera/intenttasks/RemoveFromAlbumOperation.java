/*
 * Handles album removal the same way the add-to-album flow works. A command sends a
 * RemoveFromAlbumRequest with the intent's ID list and album name. The query reply reopens the
 * current view and, when online with a running cloud service, starts a photo sync over an empty
 * list.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.NetworkState;
import ca.galdanex.camera.request.RemoveFromAlbumRequest;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;

import java.util.ArrayList;

public class RemoveFromAlbumOperation extends DBOperation{

    public RemoveFromAlbumOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        this.refreshPhotos();
        if(NetworkState.getState(this.context) != NetworkState.NONE && CloudUtils.createCloudService() != null && CloudUtils.createCloudService().isRunning()) {

            new ShareContext(CloudUtils.createCloudService(), RecordStore.getInstance(context),
                    PhotoHandler.getInstance(), FileType.PHOTO).
                    execute(new ArrayList[]{new ArrayList()});
        }
    }

    @Override
    protected void runCommand() {
        ArrayList photoIds = intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
        String albumName = intent.getStringExtra("ca.galdanex.camera.DeleteAlbumName");

        // RemoveFromAlbumRequest's isValid always returns true, so this sends even when the ID
        // list or the album name is null.
        new RemoveFromAlbumRequest(this.context, photoIds, albumName).send();
    }
}
