/*
 * Builds the DeletePhoto service intent from a list of photo IDs and sends nothing when that list
 * is null or empty.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class DeletePhotoRequest extends DBServiceRequest {

    ArrayList photoIds;

    public DeletePhotoRequest(Context context, ArrayList photoIds) {
        super(context);
        this.photoIds = photoIds;
        intent.setAction("DeletePhoto");
    }

    @Override
    protected boolean isValid() {
        return (this.photoIds != null && !this.photoIds.isEmpty());
    }

    @Override
    protected void addExtras() {
        intent.putExtra("ca.galdanex.camera.IDList", this.photoIds);
    }
}
