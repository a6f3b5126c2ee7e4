/*
 * Builds the UpdateGPSLocation intent from a list of photo locations and a list of file paths.
 * Neither list is checked, so every send starts the service.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import java.util.ArrayList;

public class UpdateGPSLocationRequest extends DBServiceRequest {

    ArrayList photoLocations;
    ArrayList filePaths;

    public UpdateGPSLocationRequest(Context context, ArrayList photoLocations, ArrayList filePaths) {
        super(context);
        this.photoLocations = photoLocations;
        this.filePaths = filePaths;
        intent.setAction("UpdateGPSLocation");
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void addExtras() {
        intent.putStringArrayListExtra("ca.galdanex.camera.PhotoLocation", this.photoLocations);
        intent.putStringArrayListExtra("ca.galdanex.camera.NewFilePath", this.filePaths);
    }
}
