package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcels a list of Integer as a plain int array.
 */
public class DBService$ParcelableIntegerArrayList extends DBService$ParcelableObject {
	
	ArrayList<Integer> values;
	
	/**
	 * The values are restored through the base constructor, which calls readFromParcel.
	 */
	protected DBService$ParcelableIntegerArrayList(Parcel in) {
		super(in);
	}
	
	public DBService$ParcelableIntegerArrayList(ArrayList<Integer> in) {
		values = in;
	}

	@Override
	protected void readFromParcel(Parcel in) {
		// Conversion between the list and the array is done by helpers on DBService.
		values = DBService.toIntegerList( in.createIntArray() );
	}

	@Override
	protected void writeToParcelData(Parcel dest) {
		dest.writeIntArray(DBService.toIntArray(values));
	}

	public static final Parcelable.Creator CREATOR = new ParcelableIntegerArrayListCreator();

}
