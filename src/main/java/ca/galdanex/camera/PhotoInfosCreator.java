/*
 * Parcelable.Creator that rebuilds DBService.ParcelablePhotoInfos objects from a Parcel and
 * allocates arrays of them.
 */
package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

class PhotoInfosCreator implements Parcelable.Creator {

    public DBService.ParcelablePhotoInfos createFromParcel(Parcel in) {
        return new DBService.ParcelablePhotoInfos(in);
    }
    public DBService.ParcelablePhotoInfos[] newArray(int size) {
        // Array slots start as null.
        return new DBService.ParcelablePhotoInfos[size];
    }
}
