/*
 * Builds the UpdatePhotoType intent with photo IDs and a type number. It sends only when the list
 * is non-empty and the type is zero or more, so a type of -1 is dropped.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class UpdatePhotoTypeRequest extends DBServiceRequest {

    ArrayList photoIds;
    int photoType;

    public UpdatePhotoTypeRequest(Context context, ArrayList photoIds, int photoType) {
        super(context);
        this.photoIds = photoIds;
        this.photoType = photoType;
        intent.setAction("UpdatePhotoType");
    }

    @Override
    protected boolean isValid() {
        return ((this.photoIds != null && !this.photoIds.isEmpty()) && this.photoType >= 0);
    }

    @Override
    protected void addExtras() {
        intent.putExtra("ca.galdanex.camera.IDList", this.photoIds);
        intent.putExtra("ca.galdanex.camera.PhotoType", this.photoType);
    }
}
