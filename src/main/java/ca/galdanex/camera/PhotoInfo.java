/*
 * Plain mutable holder for one photo's file, camera, location, grouping and sync metadata. It has
 * no behaviour.
 */
package ca.galdanex.camera;

/**
 * PhotoInfo data structure
 */
public class PhotoInfo {

	/**
	 * Fields use boxed types, so a value that was never set stays null instead of zero.
	 */
	public String photoName;
	public String photoPath;
	public Integer folderId;
	public String takenTime;
	public Integer sizeBytes;
	public Double latitude;
	public Double longitude;
	public Double altitude;
	public Double direction;
	public Integer width;
	public Integer height;
	public String cameraMaker;
	public String cameraModel;
	public String location;
	public String exposure;
	public String aperture;
	public String focalLength;
	public Integer orientation;
	public Integer flash;
	public Integer iso;
	public Integer extraX;
	public Integer extraY;
	public String tags;
	public Integer photoId;
	public String placeholder;
	public String tableName;
	public Integer groupId;
	public Integer weakGroupId;
	public Integer beScenic;
	public Integer faceExist;
	public String faceLocation;
	public String accessTime;
	public Double digitalZoomRatio;
	public String simIds;
	public String sourceMemo;
	public String albumName;
	public Integer syncStatus;
	public Integer thumbDlStatus;
	public Integer photoType;

	/**
	 * Only placeholder starts as an empty string; every other field starts as null.
	 */
	public PhotoInfo(){
		placeholder = new String();
	}
}
