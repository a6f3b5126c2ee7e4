package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parcels a list of strings as a String array.
 */
public class DBService$ParcelableStringArrayList extends DBService$ParcelableObject {

	ArrayList<String> values;
	
	protected DBService$ParcelableStringArrayList(Parcel in) {
		super(in);
	}
	
	public DBService$ParcelableStringArrayList(ArrayList<String> in) {
		values = in;
	}

	@Override
	protected void readFromParcel(Parcel in) {
		String[] tmp = in.createStringArray();
		
		// Copied into a new ArrayList so the result is resizable.
		values = new ArrayList<String>(Arrays.asList(tmp));
	}

	@Override
	protected void writeToParcelData(Parcel dest) {
		// The empty array argument only fixes the element type. toArray returns a new array sized
		// to the list.
		dest.writeStringArray(values.toArray(new String[0]));
	}
	
	public static final Parcelable.Creator CREATOR = new StringArrayListCreator();

}
