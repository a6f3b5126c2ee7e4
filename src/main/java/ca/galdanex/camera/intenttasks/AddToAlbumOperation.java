/*
 * Handles add-to-album intents in both directions. A query result reopens the current gallery view
 * and, when a network is present and the cloud service is running, starts a photo sync over an
 * empty list. Any other intent becomes an AddToAlbumRequest built from the intent's ID list and
 * album name.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.NetworkState;
import ca.galdanex.camera.request.AddToAlbumRequest;
import ca.galdanex.sync.CloudUtils;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.PhotoHandler;
import ca.galdanex.sync.RecordStore;
import ca.galdanex.sync.ShareContext;

import java.util.ArrayList;

public class AddToAlbumOperation extends DBOperation{

    public AddToAlbumOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        this.refreshPhotos();
        // The sync starts only when a network is present and the cloud service exists and reports
        // running; the null check has to stay before isRunning.
        if(NetworkState.getState(this.context) != NetworkState.NONE && CloudUtils.createCloudService() != null && CloudUtils.createCloudService().isRunning()) {

            new ShareContext(CloudUtils.createCloudService(), RecordStore.getInstance(context),
                    PhotoHandler.getInstance(), FileType.PHOTO).
                    execute(new ArrayList[]{new ArrayList()});
        }
    }

    @Override
    protected void runCommand() {
        ArrayList photoIds = intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
        String albumName = intent.getStringExtra("ca.galdanex.camera.Album");

        // The request drops the send when the ID list is null or empty or the album name is null.
        new AddToAlbumRequest(this.context, photoIds, albumName).send();
    }
}
