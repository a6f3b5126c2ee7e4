/*
 * Parcelable.Creator that rebuilds DBService.ParcelableStringArrayList objects from a Parcel and
 * allocates arrays of them.
 */
package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

class StringArrayListCreator implements Parcelable.Creator {
    public DBService.ParcelableStringArrayList createFromParcel(Parcel in) {
        return new DBService.ParcelableStringArrayList(in);
    }
    public DBService.ParcelableStringArrayList[] newArray(int size) {
        // The returned array has size slots, each null.
        return new DBService.ParcelableStringArrayList[size];
    }
}
