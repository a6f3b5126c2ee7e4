package ca.galdanex.camera;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs the PhotoDatabase work that the request classes ask for, one intent at a time, and answers
 * each action with the Return or Finish broadcast that AppInitializer hands to a DBOperation.
 * Every answer carries the request's extras, and queryStatus=true marks it as a result.
 */
public class DBService extends IntentService {

	public DBService() {
		super("DBService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		PhotoDatabase db = PhotoDatabase.getInstance(getApplicationContext());
		String tableName = intent.getStringExtra("ca.galdanex.camera.userName");
		String action = intent.getAction();
		synchronized (db) {
			if (action.equals("CalListForLevel")) {
				int level = intent.getIntExtra("ca.galdanex.camera.groupLevel", 0);
				sendLists(db, tableName, intent, level);
			} else if (action.equals("JumpToLevelAndList")) {
				// The list opens one level below the given one (a new root page, level -1, at the
				// years), and further down while that level holds a single group.
				ArrayList items = getAlbumItems(intent);
				ArrayList tags = intent.getStringArrayListExtra("ca.galdanex.camera.SearchConditionList");
				int level = nextLevel(intent.getIntExtra("ca.galdanex.camera.groupLevel", 0));
				int count = countGroups(db, tableName, level, items, tags);
				while (count <= 1 && level < 5) {
					level = nextLevel(level);
					count = countGroups(db, tableName, level, items, tags);
				}
				Intent reply = reply("ReturnJumpToLevel", intent);
				reply.putExtra("ca.galdanex.camera.JumpToLevel", level);
				reply.putExtra("ca.galdanex.camera.NumOfGroups", count);
				send(reply);
				sendLists(db, tableName, intent, level);
			} else if (action.equals("GenerateListsAndListsOfListsForWSGivenGIDs")) {
				// The structure and the photo lists of the given groups go out in one bundle.
				Bundle bundle = new Bundle();
				int size = putLists(db, tableName, intent, intent.getIntExtra("ca.galdanex.camera.groupLevel", 0),
						intent.getIntegerArrayListExtra("ca.galdanex.camera.GroupIDList"), bundle);
				Intent reply = reply("ReturnListForYMDWSAMode", intent);
				reply.putExtra("ca.galdanex.camera.StructureListYMDWSBundle", bundle);
				send(reply);
				reply = reply("ReturnListOfListForYMDWSAMode", intent);
				reply.putExtra("ca.galdanex.camera.ListOfListYMDWSBundle", bundle);
				reply.putExtra("ca.galdanex.camera.EndIndex", size);
				send(reply);
			} else if (action.equals("GenerateTimeSearchListForFlatView")) {
				db.refreshDateCaches(tableName);
				send(reply("ReturnTimeSearchListForFlatMode", intent));
			} else if (action.equals("GenerateListForSearch")) {
				db.refreshLocationCaches(tableName);
				db.refreshFaceNames(tableName);
				send(reply("ReturnListForSearch", intent));
			} else if (action.equals("GetAllAlbumName")) {
				Intent reply = reply("ReturnAllAlbumName", intent);
				reply.putStringArrayListExtra("ca.galdanex.camera.AlbumList", db.queryAlbumNames(tableName));
				send(reply);
			} else if (action.equals("AddToAlbum")) {
				db.addAlbumToPhotos(tableName, intent.getStringExtra("ca.galdanex.camera.Album"),
						intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList"));
				send(reply("FinishAddToAlbum", intent));
			} else if (action.equals("RemoveFromAlbum")) {
				db.removeAlbumFromPhotos(tableName, intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList"),
						intent.getStringExtra("ca.galdanex.camera.DeleteAlbumName"));
				send(reply("FinishRemoveFromAlbum", intent));
			} else if (action.equals("UpdatePhotoType")) {
				db.updatePhotoType(tableName, intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList"),
						intent.getIntExtra("ca.galdanex.camera.PhotoType", 0));
				send(reply("FinishUpdatePhotoType", intent));
			} else if (action.equals("UpdateTagInfo")) {
				ArrayList ids = intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList");
				String location = intent.getStringExtra("ca.galdanex.camera.PhotoLocation");
				String event = intent.getStringExtra("ca.galdanex.camera.EventName");
				db.updateTextTag(tableName, ids, location, event);
				// An empty field keeps the stored location or event.
				db.upsertLocations(tableName, ids, null, location.isEmpty() ? null : location,
						event.isEmpty() ? null : event);
				send(reply("FinishUpdateTagInfo", intent));
			} else if (action.equals("UpdateGPSLocation")) {
				db.updateLocalPaths(tableName, intent.getStringArrayListExtra("ca.galdanex.camera.PhotoLocation"),
						intent.getStringArrayListExtra("ca.galdanex.camera.NewFilePath"));
				send(reply("FinishUpdateGPSLocation", intent));
			} else if (action.equals("InsertEditedPhoto")) {
				// The edited copy gets a record of its own, with the original's fields (in the
				// order getRecordFields reads them) under the new file name, path and access time.
				ArrayList<String> fields = db.getRecordFields(tableName, intent.getIntExtra("ca.galdanex.camera.EditedPhotoID", -1));
				if (!fields.isEmpty()) {
					PhotoInfo info = new PhotoInfo();
					info.tableName = tableName;
					info.photoName = intent.getStringExtra("ca.galdanex.camera.NewFileName");
					info.photoPath = intent.getStringExtra("ca.galdanex.camera.NewFilePath");
					info.accessTime = intent.getStringExtra("ca.galdanex.camera.NewAccessTime");
					info.photoId = Integer.valueOf(fields.get(1));
					info.groupId = Integer.valueOf(fields.get(2));
					info.weakGroupId = Integer.valueOf(fields.get(3));
					info.takenTime = fields.get(5);
					info.syncStatus = 0;
					info.beScenic = Integer.valueOf(fields.get(7));
					info.faceExist = Integer.valueOf(fields.get(8));
					info.faceLocation = fields.get(9);
					info.location = fields.get(10);
					info.focalLength = fields.get(12);
					info.aperture = fields.get(13);
					info.exposure = fields.get(14);
					info.digitalZoomRatio = Double.valueOf(fields.get(15));
					info.iso = Integer.valueOf(fields.get(16));
					info.flash = Integer.valueOf(fields.get(17));
					info.simIds = fields.get(18);
					info.sourceMemo = fields.get(19);
					info.albumName = fields.get(20);
					info.photoType = Integer.valueOf(fields.get(21));
					info.thumbDlStatus = Integer.valueOf(fields.get(22));
					info.tags = fields.get(23);
					db.insertRecord(info);
				}
				send(reply("FinishInsertEditedPhoto", intent));
			} else if (action.equals("DeletePhoto")) {
				ArrayList paths = db.deleteRecords(tableName, intent.getIntegerArrayListExtra("ca.galdanex.camera.IDList"));
				Intent reply = reply("FinishDeletePhoto", intent);
				reply.putStringArrayListExtra("ca.galdanex.camera.DeletePhotoPath", paths);
				send(reply);
			} else if (action.equals("RegisterNewPhoto")) {
				ArrayList infos = intent.getParcelableArrayListExtra("ca.galdanex.camerea.photoInfosList");
				for (ParcelablePhotoInfos parcel : (ArrayList<ParcelablePhotoInfos>) infos) {
					parcel.photoInfo.tableName = tableName;
					db.insertRecord(parcel.photoInfo);
				}
				send(reply("FinishRegisterMultipleNewPhoto", intent));
			}
		}
	}

	/**
	 * Sends the group structure and photo lists of one level for the request's page. The browse-all
	 * level 7 first gets its day partition.
	 */
	private void sendLists(PhotoDatabase db, String tableName, Intent intent, int level) {
		if (level == 7) {
			Intent partition = reply("ReturnEventDayPartitionListForBrowseAllMode", intent);
			partition.putIntegerArrayListExtra("ca.galdanex.camera.EventDayPartitionList", db.queryDays(tableName));
			send(partition);
		}
		Bundle bundle = new Bundle();
		int size = putLists(db, tableName, intent, level, null, bundle);
		Intent reply = reply("ReturnAllListsForFlatAndBrowseAllMode", intent);
		reply.putExtra("ca.galdanex.camera.AllListFBABundle", bundle);
		reply.putExtra("ca.galdanex.camera.StartIndex", 0);
		reply.putExtra("ca.galdanex.camera.EndIndex", size);
		send(reply);
	}

	/**
	 * Queries the groups of one level (all of them, or only groupIds when given) for each filter item
	 * of the request, and puts their captions, counts and photo lists into the bundle. Returns the
	 * number of groups.
	 */
	private static int putLists(PhotoDatabase db, String tableName, Intent intent, int level, ArrayList groupIds,
			Bundle bundle) {
		ArrayList tags = intent.getStringArrayListExtra("ca.galdanex.camera.SearchConditionList");
		GroupInfo info = new GroupInfo();
		ArrayList groups = new ArrayList();
		ImageGroupLists lists = new ImageGroupLists();
		for (PhotoItem item : (ArrayList<PhotoItem>) getAlbumItems(intent)) {
			GroupInfo itemInfo;
			GroupCollection collection;
			ImageGroupLists itemLists;
			if (level == 5 || level == 7) {
				ImageSet set = db.loadPhotoGroups(tableName, tags, item, -1, 0);
				itemInfo = set.groupInfo;
				collection = new GroupCollection(level, itemInfo);
				itemLists = set.imageLists;
			} else {
				if (groupIds != null) {
					itemInfo = db.queryGroupSummaryForIds(tableName, level, tags, item, groupIds);
					collection = new GroupCollection(level, itemInfo);
				} else {
					itemInfo = db.queryGroupsByType(tableName, level, item, tags, -1, 0);
					// Years, months and days in a row that hold one event each are shown as one
					// group.
					collection = level <= 2 ? new MergedGroupSet(level, itemInfo) : new GroupCollection(level, itemInfo);
				}
				itemLists = db.queryGroupPhotosByType(tableName, level, item, tags, collection.groupedIds,
						itemInfo.captions, 0, collection.groupedIds.size(), MediaConstants.scaleLimits[level], 0);
			}
			info.merge(itemInfo);
			groups.addAll(collection.groupedIds);
			lists.groupIds.addAll(itemLists.groupIds);
			lists.sizes.addAll(itemLists.sizes);
			lists.flags.addAll(itemLists.flags);
			lists.names.addAll(itemLists.names);
			lists.primaryIds.addAll(itemLists.primaryIds);
			lists.extras.addAll(itemLists.extras);
		}
		bundle.putStringArrayList("ca.galdanex.camera.CaptionList", info.captions);
		bundle.putStringArrayList("ca.galdanex.camera.PhotoDateList", info.groupNames);
		bundle.putIntegerArrayList("ca.galdanex.camera.NumImagePerGroupList", info.numImagePerGroup);
		bundle.putIntegerArrayList("ca.galdanex.camera.NumGroupPerGroupList", info.groupFlags);
		bundle.putParcelableArrayList("ca.galdanex.camera.PrimaryGroupIDListOfList", wrapIntegerLists(groups));
		bundle.putParcelableArrayList("ca.galdanex.camera.DisplayIndexListOfList", wrapIntegerLists(lists.groupIds));
		bundle.putParcelableArrayList("ca.galdanex.camera.SetPartitionListOfList", wrapIntegerLists(lists.flags));
		bundle.putParcelableArrayList("ca.galdanex.camera.PhotoNameListOfList", wrapStringLists(lists.sizes));
		bundle.putParcelableArrayList("ca.galdanex.camera.PhotoPathList", wrapStringLists(lists.names));
		bundle.putParcelableArrayList("ca.galdanex.camera.FullIndexList", wrapIntegerLists(lists.primaryIds));
		bundle.putParcelableArrayList("ca.galdanex.camera.GroupIDListOfList", wrapIntegerLists(lists.extras));
		return lists.groupIds.size();
	}

	private static int nextLevel(int level) {
		switch (level) {
			case -1:
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return level + 1;
			case 8:
				return 3;
			default:
				return level;
		}
	}

	private static int countGroups(PhotoDatabase db, String tableName, int level, ArrayList items, ArrayList tags) {
		int count = 0;
		for (PhotoItem item : (ArrayList<PhotoItem>) items) {
			count += db.countByType(tableName, level, tags, item);
		}
		return count;
	}

	private static Intent reply(String action, Intent request) {
		Intent reply = new Intent(action);
		reply.addCategory("DBServiceCategory");
		reply.putExtras(request);
		reply.putExtra("ca.galdanex.camera.queryStatus", true);
		return reply;
	}

	private void send(Intent reply) {
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(reply);
	}

	/**
	 * Puts a page's filter items on the intent, one integer list per item (year, month, day, weak
	 * group, group, scenic) and the album names beside them.
	 */
	public static void putAlbumItems(Intent intent, ArrayList items) {
		ArrayList values = new ArrayList();
		ArrayList<String> albums = new ArrayList<String>();
		for (PhotoItem item : (ArrayList<PhotoItem>) items) {
			values.add(new ParcelableIntegerArrayList(new ArrayList<Integer>(Arrays.asList(item.year,
					item.month, item.day, item.weakGroupId, item.groupId, item.beScenic))));
			albums.add(item.albumName);
		}
		intent.putParcelableArrayListExtra("ca.galdanex.camera.AlbumItemList", values);
		intent.putStringArrayListExtra("ca.galdanex.camera.AlbumNameList", albums);
	}

	private static ArrayList getAlbumItems(Intent intent) {
		ArrayList items = new ArrayList();
		ArrayList values = unwrapObjects(intent.getParcelableArrayListExtra("ca.galdanex.camera.AlbumItemList"));
		ArrayList<String> albums = intent.getStringArrayListExtra("ca.galdanex.camera.AlbumNameList");
		for (int i = 0; i < values.size(); i++) {
			ArrayList<Integer> v = (ArrayList<Integer>) values.get(i);
			PhotoItem item = new PhotoItem(v.get(0), v.get(1), v.get(2), v.get(3), v.get(4), albums.get(i));
			item.beScenic = v.get(5);
			items.add(item);
		}
		return items;
	}

	private static ArrayList wrapIntegerLists(ArrayList lists) {
		ArrayList wrapped = new ArrayList();
		for (Object list : lists) {
			wrapped.add(new ParcelableIntegerArrayList((ArrayList<Integer>) list));
		}
		return wrapped;
	}

	private static ArrayList wrapStringLists(ArrayList lists) {
		ArrayList wrapped = new ArrayList();
		for (Object list : lists) {
			wrapped.add(new ParcelableStringArrayList((ArrayList<String>) list));
		}
		return wrapped;
	}

	/**
	 * Turns a list of ParcelableIntegerArrayList into a list of integer lists.
	 */
	public static ArrayList unwrapObjects(ArrayList parcels) {
		ArrayList lists = new ArrayList();
		for (Object parcel : parcels) {
			lists.add(((ParcelableIntegerArrayList) parcel).values);
		}
		return lists;
	}

	/**
	 * Turns a list of ParcelableStringArrayList into a list of string lists.
	 */
	public static ArrayList unwrapStringLists(ArrayList parcels) {
		ArrayList lists = new ArrayList();
		for (Object parcel : parcels) {
			lists.add(((ParcelableStringArrayList) parcel).values);
		}
		return lists;
	}

	/**
	 * Joins a list of lists into one list, e.g. [[a,b],[c]] gives [a,b,c].
	 */
	public static <T> ArrayList<T> decodeList(ArrayList lists) {
		ArrayList<T> joined = new ArrayList<T>();
		for (Object list : lists) {
			joined.addAll((ArrayList<T>) list);
		}
		return joined;
	}

	public static ArrayList<Integer> toIntegerList(int[] values) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int value : values) {
			list.add(value);
		}
		return list;
	}

	public static int[] toIntArray(ArrayList<Integer> values) {
		int[] array = new int[values.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = values.get(i);
		}
		return array;
	}

	/**
	 * Base for these parcelables. Each subclass's read and write methods must use the same field
	 * order.
	 */
	public abstract static class ParcelableObject implements Parcelable {
	
		protected abstract void readFromParcel(Parcel in);
	
		protected abstract void writeToParcelData(Parcel dest);

		public ParcelableObject() {
		
		}
	
		/**
		 * readFromParcel runs before subclass field initialisers. A field set there must not also have
		 * an initialiser, or it would be overwritten.
		 */
		protected ParcelableObject(Parcel in) {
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

	/**
	 * Parcels a list of Integer as a plain int array.
	 */
	public static class ParcelableIntegerArrayList extends ParcelableObject {
	
		ArrayList<Integer> values;
	
		/**
		 * The values are restored through the base constructor, which calls readFromParcel.
		 */
		protected ParcelableIntegerArrayList(Parcel in) {
			super(in);
		}
	
		public ParcelableIntegerArrayList(ArrayList<Integer> in) {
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

	/**
	 * Parcels a list of strings as a String array.
	 */
	public static class ParcelableStringArrayList extends ParcelableObject {

		ArrayList<String> values;
	
		protected ParcelableStringArrayList(Parcel in) {
			super(in);
		}
	
		public ParcelableStringArrayList(ArrayList<String> in) {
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

	/**
	 * Parcels a PhotoInfo field by field.
	 */
	public static class ParcelablePhotoInfos extends ParcelableObject {
	
		public PhotoInfo photoInfo;
	
		protected ParcelablePhotoInfos(Parcel in) {
			super(in);
		}
	
		public ParcelablePhotoInfos(PhotoInfo in) {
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
				photoInfo.extraX = in.readInt();
				photoInfo.extraY = in.readInt();
				photoInfo.groupId = (Integer) in.readValue(null);
				photoInfo.weakGroupId = (Integer) in.readValue(null);
				photoInfo.beScenic = (Integer) in.readValue(null);
				photoInfo.faceExist = (Integer) in.readValue(null);
				photoInfo.faceLocation = in.readString();
				photoInfo.accessTime = in.readString();
				photoInfo.digitalZoomRatio = (Double) in.readValue(null);
				photoInfo.simIds = in.readString();
				photoInfo.sourceMemo = in.readString();
				photoInfo.albumName = in.readString();
				photoInfo.syncStatus = (Integer) in.readValue(null);
				photoInfo.thumbDlStatus = (Integer) in.readValue(null);
				photoInfo.photoType = (Integer) in.readValue(null);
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
			dest.writeInt(photoInfo.extraX);
			dest.writeInt(photoInfo.extraY);
			dest.writeValue(photoInfo.groupId);
			dest.writeValue(photoInfo.weakGroupId);
			dest.writeValue(photoInfo.beScenic);
			dest.writeValue(photoInfo.faceExist);
			dest.writeString(photoInfo.faceLocation);
			dest.writeString(photoInfo.accessTime);
			dest.writeValue(photoInfo.digitalZoomRatio);
			dest.writeString(photoInfo.simIds);
			dest.writeString(photoInfo.sourceMemo);
			dest.writeString(photoInfo.albumName);
			dest.writeValue(photoInfo.syncStatus);
			dest.writeValue(photoInfo.thumbDlStatus);
			dest.writeValue(photoInfo.photoType);
		}

		public static final Parcelable.Creator CREATOR = new PhotoInfosCreator();

	}
}
