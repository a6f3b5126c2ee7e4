/*
 * Registers newly taken photos. A command reopens the current gallery view, unwraps the PhotoInfo
 * objects from the intent's parcelable list and sends them in a RegisterNewPhotoRequest. The query
 * reply only reopens the view again.
 */
package ca.galdanex.camera.intenttasks;

import android.content.Context;
import android.content.Intent;

import ca.galdanex.camera.DBService.ParcelablePhotoInfos;
import ca.galdanex.camera.request.RegisterNewPhotoRequest;

import java.util.ArrayList;

public class RegisterNewPhotoOperation extends DBOperation {

    public RegisterNewPhotoOperation(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    protected boolean isValid() {
        return true;
    }

    @Override
    protected void runQuery() {
        try {
            gallery.reopenCurrent();
        } catch (Exception ignored) {}
    }

    @Override
    protected void runCommand() {
        try {
            gallery.reopenCurrent();
        } catch (Exception ignored) {}
        // This key must match the one RegisterNewPhotoRequest writes, spelling included. Without
        // the extra, no request is sent.
        ArrayList parcelableList = intent.getParcelableArrayListExtra("ca.galdanex.camerea.photoInfosList");
        if (parcelableList != null) {
            ArrayList photoInfos = new ArrayList();
            for (ParcelablePhotoInfos parcelablePhotoInfos : (ArrayList<ParcelablePhotoInfos>) parcelableList) {
                photoInfos.add(parcelablePhotoInfos.photoInfo);
            }

            new RegisterNewPhotoRequest(this.context, photoInfos).send();
        }
    }
}
