/*
 * Builds the InsertEditedPhoto intent from an edited photo's ID, new file name, path and access
 * time.
 */
package ca.galdanex.camera.request;

import android.content.Context;

public class InsertEditedPhotoRequest extends DBServiceRequest {

    int photoId;
    String newFileName;
    String newFilePath;
    String accessTime;

    public InsertEditedPhotoRequest(Context context, int photoId, String newFileName, String newFilePath, String accessTime) {
        super(context);
        this.photoId = photoId;
        this.newFileName = newFileName;
        this.newFilePath = newFilePath;
        this.accessTime = accessTime;
        intent.setAction("InsertEditedPhoto");
    }

    @Override
    protected boolean isValid() {
        // All four values must be present and the ID non-negative. The -1 that
        // InsertEditedPhotoOperation uses for a missing ID fails this check, so nothing is sent.
        return (this.photoId >= 0 && this.newFileName != null && this.newFilePath != null && this.accessTime != null);
    }

    @Override
    protected void addExtras() {
        intent.putExtra("ca.galdanex.camera.EditedPhotoID", this.photoId);
        intent.putExtra("ca.galdanex.camera.NewFileName", this.newFileName);
        intent.putExtra("ca.galdanex.camera.NewFilePath", this.newFilePath);
        intent.putExtra("ca.galdanex.camera.NewAccessTime", this.accessTime);
    }
}
