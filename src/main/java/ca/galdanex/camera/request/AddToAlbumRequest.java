/*
 * Builds the AddToAlbum service intent carrying a list of photo IDs and the album name. It refuses
 * to send when the list is null or empty or the name is null.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class AddToAlbumRequest extends DBServiceRequest {

    ArrayList photoIds;
    String albumName;

    public AddToAlbumRequest(Context context, ArrayList photoIds, String albumName) {
        super(context);
        this.photoIds = photoIds;
        this.albumName = albumName;
        intent.setAction("AddToAlbum");
    }

    @Override
    protected boolean isValid() {
        return ((this.photoIds != null && !this.photoIds.isEmpty()) && this.albumName != null);
    }

    @Override
    protected void addExtras() {
        // Stored as an Integer list under the same key the operations read.
        intent.putIntegerArrayListExtra("ca.galdanex.camera.IDList", this.photoIds);
        intent.putExtra("ca.galdanex.camera.Album", this.albumName);
    }
}
