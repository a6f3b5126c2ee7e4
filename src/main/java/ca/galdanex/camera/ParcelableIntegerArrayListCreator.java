/*
 * Creator that Android's Parcel code uses to rebuild DBService.ParcelableIntegerArrayList objects.
 * createFromParcel calls the class's Parcel constructor, and newArray allocates an array of the
 * given size whose slots start null.
 */
package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

class ParcelableIntegerArrayListCreator
implements Parcelable.Creator<DBService.ParcelableIntegerArrayList> {
	public DBService.ParcelableIntegerArrayList createFromParcelInternal(Parcel source) {
		return new DBService.ParcelableIntegerArrayList(source);
	}

	public DBService.ParcelableIntegerArrayList[] newArrayInternal(int size) {
		return new DBService.ParcelableIntegerArrayList[size];
	}
	@Override
	public DBService.ParcelableIntegerArrayList createFromParcel(Parcel source) {
		return createFromParcelInternal(source);
	}
	@Override
	public DBService.ParcelableIntegerArrayList[] newArray(int size) {
		return newArrayInternal(size);
	}
}
