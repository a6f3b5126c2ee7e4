package ca.galdanex.camera;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcels a PhotoInfo field by field.
 */
public class DBService$ParcelablePhotoInfos extends DBService$ParcelableObject {
	
	public PhotoInfo photoInfo;
	
	protected DBService$ParcelablePhotoInfos(Parcel in) {
		super(in);
	}
	
	public DBService$ParcelablePhotoInfos(PhotoInfo in) {
		photoInfo = in;
	}

	@Override
	protected void readFromParcel(Parcel in) {
		// If the parcel has no data left, the PhotoInfo keeps its default values.
		int availableSize = in.dataAvail();
		photoInfo = new PhotoInfo();
		if (availableSize > 0) {
			// Reads must follow exactly the order and types used in writeToParcelData. A new field
			// needs the same position in both methods.
			photoInfo.placeholder = new String(in.readString());
			photoInfo.photoId = in.readInt();
			photoInfo.photoName = in.readString();
			photoInfo.photoPath = in.readString();
			photoInfo.folderId = in.readInt();
			photoInfo.sizeBytes = in.readInt();
			photoInfo.takenTime = in.readString();
			photoInfo.cameraModel = in.readString();
			photoInfo.cameraMaker = in.readString();
			photoInfo.location = in.readString();
			photoInfo.latitude = in.readDouble();
			photoInfo.longitude = in.readDouble();
			photoInfo.altitude = in.readDouble();
			photoInfo.direction = in.readDouble();
			photoInfo.width = in.readInt();
			photoInfo.height = in.readInt();
			photoInfo.exposure = in.readString();
			photoInfo.aperture = in.readString();
			photoInfo.focalLength  = in.readString();
			photoInfo.orientation = in.readInt();
			photoInfo.flash = in.readInt();
			photoInfo.iso = in.readInt();
			photoInfo.contrast = in.readInt();
			photoInfo.saturation = in.readInt();
		}
	}

	@Override
	protected void writeToParcelData(Parcel dest) {
		// The order here defines the parcel layout that readFromParcel expects.
		dest.writeString(photoInfo.placeholder);
		dest.writeInt(photoInfo.photoId);
		dest.writeString(photoInfo.photoName);
		dest.writeString(photoInfo.photoPath);
		dest.writeInt(photoInfo.folderId);
		dest.writeInt(photoInfo.sizeBytes);
		dest.writeString(photoInfo.takenTime);
		dest.writeString(photoInfo.cameraModel);
		dest.writeString(photoInfo.cameraMaker);
		dest.writeString(photoInfo.location);
		dest.writeDouble(photoInfo.latitude);
		dest.writeDouble(photoInfo.longitude);
		dest.writeDouble(photoInfo.altitude);
		dest.writeDouble(photoInfo.direction);
		dest.writeInt(photoInfo.width);
		dest.writeInt(photoInfo.height);
		dest.writeString(photoInfo.exposure); 
		dest.writeString(photoInfo.aperture);
		dest.writeString(photoInfo.focalLength);
		dest.writeInt(photoInfo.orientation);
		dest.writeInt(photoInfo.flash);
		dest.writeInt(photoInfo.iso);
		dest.writeInt(photoInfo.contrast);
		dest.writeInt(photoInfo.saturation);
	}

	public static final Parcelable.Creator CREATOR = new PhotoInfosCreator();

}
