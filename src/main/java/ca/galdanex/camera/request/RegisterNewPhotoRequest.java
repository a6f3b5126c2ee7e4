/*
 * Sends newly registered photos to the service, wrapping each PhotoInfo in ParcelablePhotoInfos so
 * the list can travel as a parcelable extra.
 */
package ca.galdanex.camera.request;

import android.content.Context;

import ca.galdanex.camera.DBService.ParcelablePhotoInfos;
import ca.galdanex.camera.PhotoInfo;

import java.util.ArrayList;

public class RegisterNewPhotoRequest extends DBServiceRequest {

    ArrayList photoInfos;

    public RegisterNewPhotoRequest(Context context, ArrayList photoInfos) {
        super(context);
        this.photoInfos = photoInfos;
        intent.setAction("RegisterNewPhoto");
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void addExtras() {

        ArrayList parcelablePhotoInfos = new ArrayList();
        // Order is kept, so the receiver sees the photos in the order given.
        for (PhotoInfo photoInfo : (ArrayList<PhotoInfo>) this.photoInfos) {
            parcelablePhotoInfos.add(new ParcelablePhotoInfos(photoInfo));
        }

        // RegisterNewPhotoOperation reads the list back under this same key.
        intent.putParcelableArrayListExtra("ca.galdanex.camerea.photoInfosList", parcelablePhotoInfos);
    }
}
