package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base for these parcelables. Each subclass's read and write methods must use the same field
 * order.
 */
public abstract class DBService$ParcelableObject implements Parcelable {
	
	protected abstract void readFromParcel(Parcel in);
	
	protected abstract void writeToParcelData(Parcel dest);

	public DBService$ParcelableObject() {
		
	}
	
	/**
	 * readFromParcel runs before subclass field initialisers. A field set there must not also have
	 * an initialiser, or it would be overwritten.
	 */
	protected DBService$ParcelableObject(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcelData(dest);
		
	}

}
