/*
 * Builds the RemoveFromAlbum intent with the photo IDs and the album name. isValid accepts any
 * input, so send always starts the service, even with null values.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class RemoveFromAlbumRequest extends DBServiceRequest {

    ArrayList photoIds;
    String albumName;

    public RemoveFromAlbumRequest(Context context, ArrayList photoIds, String albumName) {
        super(context);
        this.photoIds = photoIds;
        this.albumName = albumName;
        intent.setAction("RemoveFromAlbum");
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void addExtras() {
        intent.putExtra("ca.galdanex.camera.IDList", this.photoIds);
        intent.putExtra("ca.galdanex.camera.DeleteAlbumName", this.albumName);
    }
}
