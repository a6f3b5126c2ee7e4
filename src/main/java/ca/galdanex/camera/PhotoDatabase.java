/*
 * Stores one user's photo records in SQLite and answers the gallery's grouping, counting and sync
 * queries over them. The main table is named after the AppState user name, and companion tables
 * for album links, face names, locations and user edits are keyed by the photo row's _id. Listing
 * and counting methods build SQL from shared pieces: joinClause for album, face, location and
 * event filters, photoTypeClause for the AppState photo type, filterClause for date, group and
 * sync status, and limitClause for paging. Month and Day columns pack dates as year*13+month and
 * month*32+day. Write methods generally open a database from the helper, change the main row
 * together with its companion rows, and close it before returning; several also raise VERSION and
 * reset SyncStatus, the fields syncQueryResults reads when it reconciles the table with remote
 * records matched by autoID and SourceMemo.
 */
package ca.galdanex.camera;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ca.galdanex.sync.BackupUtil;
import ca.galdanex.sync.DatabaseHelper;
import ca.galdanex.sync.FileType;
import ca.galdanex.sync.RecordField;
import ca.galdanex.sync.SyncStateException;
import ca.galdanex.sync.SyncUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PhotoDatabase extends SQLiteOpenHelper {
    /**
     * Holds the helper that getInstance hands out. The constructor assigns it as well, so the
     * helper built most recently replaces any earlier one.
     */
    private static PhotoDatabase instance = null;
    /**
     * Suffix of the sidecar file that syncQueryResults deletes next to a photo; the path's
     * trailing .bdq is replaced with this value to find that file.
     */
    public static String infoSuffix = ".info";

    /**
     * Field order of the text record exchanged during sync. joinValues writes values in this order
     * and parseRecord reads them back by position, demanding exactly these eighteen tokens.
     * findRecordString and updateRecordFromMap also rely on it, so adding, removing or reordering
     * names changes the record format on both sides, and records in the old layout then fail
     * parseRecord.
     */
    public static final String[] columnNames = {
            "be_scenic",
            "face_exist",
            "FaceLocation",
            "FaceTag",
            "text_tag",
            "TakenTime",
            "Year",
            "Month",
            "Day",
            "accesstime",
            "focallength",
            "fnumber",
            "exposuretime",
            "digitalzoomratio",
            "isosense",
            "flash",
            "SimIDs",
            "AlbumName"
    };

    /**
     * Names the database file PhotoDatabase with schema version 40. The file is opened by the
     * first get...Database call: the framework runs onCreate only when the file does not exist yet
     * and onUpgrade when the stored version is lower, so the per-user tables are created with the
     * user name current at that first open.
     */
    public PhotoDatabase(Context context ) {
        super(context, "PhotoDatabase", null, 40);
        PhotoDatabase.instance = this;
    }

    /**
     * Returns the shared helper, creating it with the given context only when none exists yet;
     * later calls ignore their context argument.
     */
    public static PhotoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoDatabase(context);
        }
        return instance;
    }

    /**
     * Builds a range caption from a start date string and an end string. Type 0 keeps the start's
     * first four characters, type 1 its first seven and type 2 its first ten; any other type
     * returns an empty string. For type 2 the text before the end is always 13 characters,
     * "yyyy-MM-dd ~ ", which the substring offsets below rely on, so the end must have at least
     * ten characters.
     */
    protected static String formatDateRange(int grouptype, String start, String end) {
        String range = new String();

        switch (grouptype) {
            case 0:
                range += start.substring(0, 4)+" ~ "+end;
                break;
            case 1:
                range += start.substring(0, 7)+" ~ "+end;
                break;
            case 2:
                range += start.substring(0, 10)+" ~ "+end;
                // Shortens the end part. When both dates share year and month only the end's day
                // remains: 2023-05-17 and 2023-05-20 give "2023-05-17 ~ 20". When only the year
                // matches, the end keeps month and day: 2023-05-17 and 2023-06-02 give "2023-05-17
                // ~ 06-02".
                if (range.substring(0, 7).equals(range.substring(13, 20))) {
                    range = range.substring(0, 13)+range.substring(21, 23);
                } else {
                    if (range.substring(0, 4).equals(range.substring(13, 17))) {
                        range = range.substring(0, 13)+range.substring(18, 23);
                    }
                }

                break;
        }
        return range;
    }

    /**
     * Serializes one record by appending each value named in columnNames followed by the
     * separator, including after the last one, so eighteen values yield eighteen separators. A
     * missing key or a null value is appended as the text "null". The trailing separator matters
     * because splitString only emits text that a separator closes.
     */
    public static String joinValues(TreeMap info, String seperator) {
        String str = "";
        for (String key : columnNames) {
            str += info.get(key) + seperator;
        }
        return str;
    }

    /**
     * Reverses joinValues: the string is split and each token is stored, as a string, under the
     * column name at the same position. Throws SyncStateException carrying the raw string when the
     * token count differs from columnNames, for example when a value itself contains the
     * separator.
     */
    public static TreeMap  parseRecord(String str, String seperator) throws SyncStateException {
        TreeMap info = new TreeMap();
        String[] tokens = splitString(str, seperator);
        if (tokens.length != columnNames.length) {
            throw new SyncStateException(str);
        }
        for (int i = 0; i < columnNames.length; i++) {
            info.put(columnNames[i], tokens[i]);
        }
        return info;
    }

    /**
     * Writes a photo's location row from a LocatedRecord, inserting it when no PhotoLocation row
     * has this _id and updating it otherwise; the UNIQUE _id column of that table allows at most
     * one row per photo. Returns true after an insert and false after an update; the callers in
     * this class ignore the result.
     */
    private boolean upsertLocation(SQLiteDatabase db, String tableName, long id, LocatedRecord location_tag) {
        boolean found = false;
        Cursor cursor = db.query(tableName+"PhotoLocation", new String[]{"_id"}, "_id=" + id,
                null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("_id", id);
        // Empty name, tag or city fields are left out of the values, so an update keeps whatever
        // the row already stores in those columns and an insert falls back to the column defaults.
        if (!location_tag.name.isEmpty())
            values.put("UserInputLocation", location_tag.name);
        if (!location_tag.tag.isEmpty())
            values.put("EventName", location_tag.tag);
        // A non-empty location without a city is stored under the marker CityToBeDetermined.
        // loadCityList selects rows with that marker, and refreshLocationCaches keeps it out of
        // the location names.
        if (!location_tag.location.empty) {
            if (!location_tag.location.city.isEmpty())
                values.put("GPSLocation", location_tag.location.city);
            else
                values.put("GPSLocation", "CityToBeDetermined");
        }
        if (cursor.getCount()==0) {
            db.insert(tableName+"PhotoLocation", null, values);
        } else {
            db.update(tableName+"PhotoLocation", values, "_id=" + id, null);
            found = true;
        }
        cursor.close();
        return !found;
    }

    /**
     * Links a photo to an album unless the same (_id, AlbumName) pair already exists, so repeated
     * calls do not add duplicate links; the album name is bound as a query argument. Returns true
     * only when a row was inserted, which addAlbumToPhotos uses to decide whether to also rewrite
     * the AlbumName list and raise VERSION. A null cursor counts as no existing link.
     */
    private boolean insertAlbumLink(SQLiteDatabase db, String tableName, long id, String albumName) {
        boolean found = false;
        int c;
        Cursor cursor = db.rawQuery("SELECT _id, AlbumName FROM "+tableName+"PhotoIDToAlbum "+
                "WHERE _id = "+String.valueOf(id) + " AND AlbumName = ?", new String[]{String.valueOf(albumName)});
        if (cursor != null) {
            c = cursor.getCount();
            cursor.close();
        } else {
            c = 0;
        }
        if (c==0) {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("AlbumName", albumName);
            db.insert(tableName+"PhotoIDToAlbum", null, values);
        } else found = true;
        return !found;
    }


    /**
     * Guard for updateFaceTags: face boxes and face names are paired by index, so their lists must
     * hold the same number of entries.
     */
    public static boolean hasSameSize(BoundingBoxList boundingBoxList, StringList stringList) {
        return boundingBoxList.boxes.size() == stringList.strings.size();
    }

    /**
     * Splits on a separator and returns only the pieces that a separator ends: text after the last
     * separator is dropped, and two adjacent separators give an empty token. The search restarts
     * one character after each match, so a one-character separator such as "`" or ";" is expected.
     * For example "a`b``c" gives ["a", "b", ""], with the trailing c discarded.
     */
    public static String[] splitString(String strings, String seperator) {
        int start_pos = 0;
        int pos = strings.indexOf(seperator, start_pos);
        ArrayList<String> tokens = new ArrayList<String>();
        while (pos>=0) {
            String token = new String();
            // When the separator sits right at start_pos the token stays the empty string, which
            // keeps token positions aligned with columnNames.
            if (pos > start_pos)
                token = strings.substring(start_pos, pos);
            tokens.add(token);

            start_pos = pos + 1;
            pos = strings.indexOf(seperator, start_pos);
        }
        String[] result = new String[tokens.size()];
        for (int i=0; i<result.length; i++)
            result[i] = tokens.get(i);
        return  result;
    }

    /**
     * Routes a count request by filter code, using the same codes as groupColumn: 0 to 2 count
     * date groups; 3, 4, 5 and 7 count distinct weak groups, groups or photos; 8 counts albums.
     * Any other code returns 0 without touching the database.
     */
    public int countByType(String tableName, int filter, ArrayList tags, PhotoItem curGroupPosition) {
        int count = 0;
        if (filter==0 || filter==1 || filter==2)
            count = countGroups(tableName, filter, tags, curGroupPosition);

        if (filter==3 || filter==4 || filter==5 || filter==7)
            count = countByGroupType(tableName, filter, tags, curGroupPosition);

        if (filter==8)
            count = countAlbums(tableName);

        return count;
    }


    /**
     * Returns the smallest groupID when it is zero or negative, and 0 otherwise, on a database the
     * caller already holds open, so syncQueryResults can call it inside its own update loop.
     * Callers subtract one to get a fresh id below every nonpositive group: a minimum of -4 gives
     * -5, while a minimum of 7 gives 0 and then -1.
     */
    public int minGroupId(String tableName, SQLiteDatabase localDB) {
        String minGroupIdStr = "SELECT MIN(groupID) FROM "+tableName;
        int minGroupId = 0;

        Cursor cGroupIds = localDB.rawQuery(minGroupIdStr, null);

        if (cGroupIds != null) {
            if (cGroupIds.moveToFirst()) {
                // The result column has no alias, so its name is the expression text MIN(groupID).
                int newId = cGroupIds.getInt(cGroupIds.getColumnIndex("MIN(groupID)"));
                if (newId<=0) minGroupId = newId;
            }
            cGroupIds.close();
        }
        return minGroupId;
    }

    /**
     * Sets a new SyncStatus on rows with the given LocalPath, but only on rows whose status is
     * currently 3; the path is bound as an argument. Returns how many rows changed, so 0 means no
     * row with that path was in status 3.
     */
    public int updateSyncStatus(String tableName, String filepath, int status) {
        int count = 0;
        SQLiteDatabase localDB = getWritableDatabase();
        ContentValues newValues = new ContentValues();
        newValues.put("SyncStatus", status);
        count = localDB.update(tableName, newValues, "LocalPath = ? AND " +
                "SyncStatus" + "=" + String.valueOf(3), new String[] {String.valueOf(filepath)});
        localDB.close();
        return count;
    }

    /**
     * Lists each matching photo as a group of its own. Every row adds one entry to the group info
     * lists and a one-element list to each image list, so the outer lists stay the same length and
     * aligned by position. The position's year, month, day, weak group, group, album and be_scenic
     * values all restrict the rows through joinClause and filterClause. tags must hold at least
     * three strings, for the face, location and event filters. Rows come in TakenTime order and
     * are paged with limit and offset.
     */
    public ImageSet loadPhotoGroups(String tableName, ArrayList tags, PhotoItem curGroupPosition, int limit, int offset) {
        ArrayList<ArrayList<Integer> > imageIds = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer> > sizeLists = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<String> > localPathLists = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<String> > captionLists = new ArrayList<ArrayList<String>>();
        ArrayList<ArrayList<Integer> > primaryIds = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> timeStamps = new ArrayList<ArrayList<Integer>>();

        ArrayList<String> groupIds = new ArrayList<String>();
        ArrayList<Integer> groupCaptionNums = new ArrayList<Integer>();
        ArrayList<Integer> groupCounts = new ArrayList<Integer>();
        ArrayList<String> groupCaptions = new ArrayList<String>();
        ArrayList<Integer> primaryGroupIds = new ArrayList<Integer>();

        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int wgid = curGroupPosition.weakGroupId;
        int gid = curGroupPosition.groupId;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;

        // joinClause supplies the FROM part, so the select list ends right before it;
        // photoTypeClause opens the WHERE condition and filterClause continues it with AND terms.
        String sql = "SELECT "+tableName+"."+"_id"+", "+
                "filename"+", "+
                "LocalPath"+", "+
                "Day" + joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                " WHERE " + photoTypeClause() + filterClause(y, m, d, wgid, gid, be_scenic)+
                " ORDER BY "+"TakenTime" + limitClause(limit, offset);

        SQLiteDatabase localDB = getReadableDatabase();
        Cursor c = localDB.rawQuery(sql, null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int id = c.getInt(0);
                String filename = c.getString(2);
                String localpath = c.getString(2);
                // The Day column holds a packed day number, which formatDate type 2 turns back
                // into yyyy-MM-dd for the caption.
                String groupCaption = formatDate(2, c.getInt(3));

                groupIds.add(String.valueOf(id));
                // Each single-photo group reports a photo count of 1 and a caption count of 1, and
                // its own _id doubles as the group id.
                groupCounts.add(1);
                groupCaptionNums.add(1);
                groupCaptions.add(groupCaption);
                primaryGroupIds.add(id);

                ArrayList<Integer> viewSizes = new ArrayList<Integer>();
                ArrayList<Integer> imageId = new ArrayList<Integer>();
                ArrayList<String> filenameList = new ArrayList<String>();
                ArrayList<String> localPathList = new ArrayList<String>();
                ArrayList<Integer> primaryIdList = new ArrayList<Integer>();
                ArrayList<Integer> timeStampList = new ArrayList<Integer>();

                viewSizes.add(1);
                imageId.add(id);
                filenameList.add(filename);
                localPathList.add(localpath);
                primaryIdList.add(id);
                timeStampList.add(id);

                imageIds.add(imageId);
                sizeLists.add(viewSizes);
                localPathLists.add(filenameList);
                captionLists.add(localPathList);
                primaryIds.add(primaryIdList);
                timeStamps.add(timeStampList);

                c.moveToNext();
            }
        }
        c.close();
        localDB.close();

        return new ImageSet(new ImageGroupLists(imageIds, localPathLists, sizeLists, captionLists, primaryIds, timeStamps),
                new GroupInfo(groupIds, groupCounts, groupCaptionNums, groupCaptions, primaryGroupIds));
    }


    /**
     * Dispatches a group listing by type. Types 0 to 2 use date groups; 3 and 4 use
     * queryGroupSummary, which groups by weakgroupID or groupID through groupColumn; 8 lists
     * albums. Any other type returns null, so callers must check the result.
     */
    public GroupInfo queryGroupsByType(String tableName, int groupType, PhotoItem curGroupPosition,
                                       ArrayList tags, int limit, int offset) {
        GroupInfo groupInfo = null;

        switch (groupType) {
            case 0:
            case 1:
            case 2:
                groupInfo = queryDayGroups(tableName, groupType, tags, curGroupPosition, limit, offset);
                break;
            case 3:
                groupInfo = queryGroupSummary(tableName, groupType, tags, curGroupPosition, limit, offset);
                break;
            case 4:
                groupInfo = queryGroupSummary(tableName, groupType, tags, curGroupPosition, limit, offset);
                break;
            case 8:
                groupInfo = queryAlbums(tableName);
                break;
        }
        return groupInfo;
    }

    /**
     * Summarizes photos grouped by weakgroupID (type 3) or groupID (type 4). Each result row gives
     * the group id, its distinct photo count, its distinct groupID count, and the first and last
     * packed Day, which become a compact date caption. The current position filters by date, weak
     * group, album and be_scenic, but the group filter is switched off with Integer.MIN_VALUE, so
     * every group inside that scope is listed. Groups are paged with limit and offset.
     */
    public GroupInfo queryGroupSummary(String tableName, int groupType, ArrayList tags, PhotoItem curGroupPosition,
                                       int limit, int offset) {
        ArrayList<String> groupIdStrs = new ArrayList<String>();
        ArrayList<Integer> groupCountNums = new ArrayList<Integer>();
        ArrayList<Integer> groupCaptionNums = new ArrayList<Integer>();
        ArrayList<String> groupCaptions = new ArrayList<String>();
        ArrayList<Integer> primaryGroupIds = new ArrayList<Integer>();

        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int wgid = curGroupPosition.weakGroupId;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;

        String photoIdCount = "DISTINCT "+tableName+"."+"_id";
        String groupIdCount = "DISTINCT groupID";
        String minDate = "Day";
        String maxDate = "Day";
        String groupID = groupColumn(groupType);

        // The literal WHERE has no leading space because every joinClause result ends with one.
        String sql = "SELECT "+groupID+", "+countExpr(photoIdCount)+", "+countExpr(groupIdCount)+", "+minExpr(minDate) + ", "+ maxExpr(maxDate) +
                joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                "WHERE " + photoTypeClause() + filterClause(y, m, d, wgid, Integer.MIN_VALUE, be_scenic) + " GROUP BY "+groupID+
                " ORDER BY "+"TakenTime" + limitClause(limit, offset);

        SQLiteDatabase localDB = getReadableDatabase();
        Cursor c = localDB.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int groupIdCount2 = c.getInt(2);
                    int photoIdCount2 = c.getInt(1);
                    int groupId = c.getInt(0);
                    int start_date_id = c.getInt(3);
                    int end_date_id = c.getInt(4);
                    String start_date = formatDate(2, start_date_id);
                    String end_date = formatDate(2, end_date_id);
                    String dateCompactStr = new String();
                    // Builds the caption from the first and last packed Day numbers: dividing by
                    // 32 drops the day, and dividing again by 13 drops the month. 841745
                    // (2023-05-17) and 841748 (2023-05-20) both give 26304 after /32, so the
                    // caption is "2023-05-17 ~ 20". With an end of 841762 (2023-06-02) only the
                    // year 2023 matches, giving "2023-05-17 ~ 06-02". Equal values give just the
                    // start date.
                    if (start_date_id!=end_date_id) {
                        if (start_date_id/ 32 == end_date_id/ 32) {
                            dateCompactStr = start_date + " ~ " + end_date.substring(8);
                        } else {
                            if (start_date_id/ 32/ 13 == end_date_id/ 32/ 13) {
                                dateCompactStr = start_date + " ~ " + end_date.substring(5);
                            } else {
                                dateCompactStr = start_date + " ~ " + end_date;
                            }
                        }
                    } else dateCompactStr = start_date;


                    primaryGroupIds.add(groupId);
                    groupIdStrs.add(String.valueOf(groupId));
                    groupCaptionNums.add(groupIdCount2);
                    groupCountNums.add(photoIdCount2);
                    groupCaptions.add(dateCompactStr);
                    c.moveToNext();
                }
            }
            c.close();
        }
        localDB.close();

        return new GroupInfo(groupIdStrs, groupCountNums, groupCaptionNums, groupCaptions, primaryGroupIds);
    }

    /**
     * Computes the same per-group summary as queryGroupSummary, but only for the listed group ids,
     * with one query per id and no paging. The query aggregates without GROUP BY, so SQLite
     * returns one row for every id: each id adds one entry, with counts of 0 when no photo matches
     * the current filters. The database stays open across the loop and is closed once at the end.
     */
    public GroupInfo queryGroupSummaryForIds(String tableName, int groupType, ArrayList tags, PhotoItem curGroupPosition,
                                       ArrayList ids) {
        ArrayList<String> groupIdStrs = new ArrayList<String>();
        ArrayList<Integer> groupCountNums = new ArrayList<Integer>();
        ArrayList<Integer> groupCaptionNums = new ArrayList<Integer>();
        ArrayList<String> groupCaptions = new ArrayList<String>();
        ArrayList<Integer> primaryGroupIds = new ArrayList<Integer>();

        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int wgid = curGroupPosition.weakGroupId;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;

        String photoIdCount = "DISTINCT "+tableName+"."+"_id";
        String groupIdCount = "DISTINCT groupID";
        String minDate = "Day";
        String maxDate = "Day";
        String groupID = groupColumn(groupType);
        SQLiteDatabase localDB = getReadableDatabase();

        for (Object object : ids) {
            // Each element of ids must be an Integer; the id is concatenated into the SQL text as
            // a number.
            Integer gid = (Integer)object;
            String sql = "SELECT "+groupID+", "+countExpr(photoIdCount)+", "+countExpr(groupIdCount)+", "+minExpr(minDate) + ", "+ maxExpr(maxDate) +
                    joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                    "WHERE " + photoTypeClause() + filterClause(y, m, d, wgid, Integer.MIN_VALUE, be_scenic) +
                    " AND "+groupID+" = "+gid;
            Cursor cursor = localDB.rawQuery(sql, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    primaryGroupIds.add(cursor.getInt(0));
                    groupCountNums.add(cursor.getInt(1));
                    groupCaptionNums.add(cursor.getInt(2));
                    groupIdStrs.add(cursor.getString(0));
                    int start_date_id = cursor.getInt(3);
                    int end_date_id = cursor.getInt(4);
                    String start_date = formatDate(2, start_date_id);
                    String end_date = formatDate(2, end_date_id);
                    String dateCompactStr = new String();

                    if (start_date_id!=end_date_id) {
                        if (start_date_id/ 32 == end_date_id/ 32) {
                            dateCompactStr = start_date + " ~ " + end_date.substring(8);
                        } else {
                            if (start_date_id/ 32/ 13 == end_date_id/ 32/ 13) {
                                dateCompactStr = start_date + " ~ " + end_date.substring(5);
                            } else {
                                dateCompactStr = start_date + " ~ " + end_date;
                            }
                        }
                    } else dateCompactStr = start_date;

                    groupCaptions.add(dateCompactStr);
                }
                cursor.close();
            }
        }
        localDB.close();
        return new GroupInfo(groupIdStrs, groupCountNums, groupCaptionNums, groupCaptions, primaryGroupIds);
    }

    /**
     * Fetches the photos of the groups from index from up to, but not including, to, choosing the
     * query by filter type. Types 0 to 2 treat each group as a list of date values, 3 and 4 reduce
     * each group to an id, and 8 works per album name. Other types return null.
     */
    public ImageGroupLists queryGroupPhotosByType(String tableName, int filterType, PhotoItem curGroupPosition, ArrayList tags, ArrayList groups,
                                                  ArrayList albumNames, int from, int to, int limit, int offset) {
        ImageGroupLists imageSet = null;

        if (filterType==0 || filterType==1 || filterType==2) {
            imageSet = queryGroupPhotos(tableName, filterType, curGroupPosition, groups, from, to, limit, offset, tags);
        } else if (filterType==3 || filterType==4) {
            // each group is represented by its first id
            ArrayList<Integer> idsList = new ArrayList<Integer>();
            for (Object object : groups) {
                // Each group entry must be a non-empty ArrayList whose first element is an
                // Integer; otherwise the cast or the get throws.
                idsList.add((Integer) ((ArrayList) object).get(0));
            }
            // Type 3 treats the ids as weak group ids and trims how many photos each group shows,
            // while type 4 treats them as group ids and returns all their photos.
            if (filterType==3)
                imageSet = queryGroupsWithLimit(tableName, idsList, tags, curGroupPosition, from, to, limit, offset);
            else
                imageSet = queryGroupsByIds(tableName, idsList, tags, curGroupPosition, from, to);
        } else if (filterType==8) {
            imageSet = queryAlbumPhotos(tableName, albumNames, from, to, limit, offset, tags);
        }

        return imageSet;
    }

    /**
     * Lists date groups at year, month or day level: groupColumn picks the Year, Month or Day
     * column, and each row gives the group value, its distinct photo count and its distinct weak
     * group count. Album, weak group and group filters are not applied here; only the date parts,
     * be_scenic and the face, location and event tags are. Because month and day are packed as
     * year*13+month and month*32+day, ordering by the column value is chronological.
     */
    public GroupInfo queryDayGroups(String tableName, int groupType, ArrayList tags, PhotoItem curGroupPosition,
                                    int limit, int offset) {
        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int be_scenic = curGroupPosition.beScenic;

        String photoIdCount = "DISTINCT "+tableName+"."+"_id";
        String groupIdCount = "DISTINCT weakgroupID";
        String groupID = groupColumn(groupType);

        String sql = "SELECT "+groupID+", "+countExpr(photoIdCount)+", "+countExpr(groupIdCount)+
                joinClause(tableName, null, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                "WHERE " + photoTypeClause() + filterClause(y, m, d, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic) +
                " GROUP BY "+groupID+" ORDER BY "+groupID + limitClause(limit, offset);

        ArrayList<String> groupIdStrs = new ArrayList<String>();
        ArrayList<Integer> groupCountNums = new ArrayList<Integer>();
        ArrayList<Integer> groupCaptionNums = new ArrayList<Integer>();
        ArrayList<String> groupCaptions = new ArrayList<String>();
        ArrayList<Integer> primaryGroupIds = new ArrayList<Integer>();

        SQLiteDatabase localDB = getReadableDatabase();
        Cursor c = localDB.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int groupIdCount2 = c.getInt(2);
                    int photoIdCount2 = c.getInt(1);
                    int groupId = c.getInt(0);
                    // The packed value is decoded for display: type 1 with 26304 gives "2023-05",
                    // and type 2 with 841745 gives "2023-05-17". The same caption string is stored
                    // as the group id string, while primaryGroupIds keeps the raw packed number.
                    String groupCaptionStr = formatDate(groupType, groupId);

                    primaryGroupIds.add(groupId);
                    groupIdStrs.add(groupCaptionStr);
                    groupCountNums.add(photoIdCount2);
                    groupCaptionNums.add(groupIdCount2);
                    groupCaptions.add(groupCaptionStr);

                    c.moveToNext();
                }
            }
            c.close();
        }
        localDB.close();

        return new GroupInfo(groupIdStrs, groupCountNums, groupCaptionNums, groupCaptions, primaryGroupIds);
    }

    /**
     * Loads every photo of each group id in ids[from..to), one query per id, under the current
     * position's date, weak group, album and be_scenic filters, with no limit inside a group. An
     * inner list is added for each id even when its query returns nothing, so all outer lists keep
     * one slot per requested index. to must not exceed ids.size().
     */
    public ImageGroupLists queryGroupsByIds(String tableName, ArrayList ids, ArrayList tags, PhotoItem curGroupPosition,
                                    int from, int to) {
        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int wgid = curGroupPosition.weakGroupId;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;

        ArrayList<ArrayList<Integer> > idLists = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > picNumList = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<String> > localPathLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<String> > groupCaptionLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<Integer> > primaryIds = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> timeStamps = new ArrayList<ArrayList<Integer>>();

        SQLiteDatabase localDB = getReadableDatabase();
        for (int i = from; i<to; i++) {
            int gid = (Integer)ids.get(i);

            String sql = "SELECT "+tableName+"._id, filename, LocalPath"+
                    joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                    "WHERE " + photoTypeClause() + filterClause(y, m, d, wgid, Integer.MIN_VALUE, be_scenic) +
                    " AND groupID = "+String.valueOf(gid);

            Cursor cur = localDB.rawQuery(sql, null);

            ArrayList<Integer> viewSizes = new ArrayList<Integer>();
            ArrayList<Integer> imageIds = new ArrayList<Integer>();
            ArrayList<String> localPathList = new ArrayList<String>();
            ArrayList<String> captionList = new ArrayList<String>();
            ArrayList<Integer> primaryIdList = new ArrayList<Integer>();
            ArrayList<Integer> timeStampList = new ArrayList<Integer>();

            if (cur.moveToFirst()) {
                while (!cur.isAfterLast()) {
                    int id = cur.getInt(0);
                    String filename = cur.getString(2);
                    String localpath = cur.getString(2);

                    viewSizes.add(1);
                    imageIds.add(id);
                    timeStampList.add(id);
                    primaryIdList.add(id);
                    localPathList.add(filename);
                    captionList.add(localpath);
                    cur.moveToNext();
                }
            }
            idLists.add(imageIds);
            picNumList.add(viewSizes);
            localPathLists.add(localPathList);
            groupCaptionLists.add(captionList);
            primaryIds.add(primaryIdList);
            timeStamps.add(timeStampList);
            cur.close();
        }
        localDB.close();

        return new ImageGroupLists(idLists, localPathLists, picNumList, groupCaptionLists, primaryIds, timeStamps);

    }

    /**
     * For each weak group id in ids[from..to), lists its groupIDs with their photo counts, paged
     * by limit and offset. It then decides how many photos of each group to show, so the shown
     * photos per weak group stay near MediaConstants.scaleLimits[3]. The first share of each
     * group's rows fills the visible id, size and path lists, and the remaining rows go only into
     * the fuller lists kept for the whole weak group. The position's weak group and group values
     * are not applied; the weak group comes from ids.
     */
    public ImageGroupLists queryGroupsWithLimit(String tableName, ArrayList ids, ArrayList tags, PhotoItem curGroupPosition,
                                          int from, int to, int limit, int offset) {
        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int be_scenic = curGroupPosition.beScenic;
        String album = curGroupPosition.albumName;

        ArrayList<ArrayList<Integer> > idLists = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > picNumList = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<String> > localPathLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<String> > groupCaptionLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<Integer> > primaryIds = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > timeStamps = new ArrayList<ArrayList<Integer> >();

        SQLiteDatabase localDB = getReadableDatabase();

        for (int i = from; i<to; i++) {
            int wid = (Integer)ids.get(i);

            String sql = "SELECT  DISTINCT groupID, "+countExpr(tableName + "." + "_id")+
                    joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                    "WHERE " + photoTypeClause() + filterClause(y, m, d, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic) +
                    " AND weakgroupID = "+String.valueOf(wid)+
                    " GROUP BY groupID ORDER BY TakenTime"+
                    limitClause(limit, offset);

            ArrayList<Integer> groupIds = new ArrayList<Integer>();
            ArrayList<Integer> groupCountDetail = new ArrayList<Integer>();
            int sum_gphoto_num = 0;
            Cursor cGroupIds = localDB.rawQuery(sql, null);

            if (cGroupIds.moveToFirst()) {
                while (!cGroupIds.isAfterLast()) {
                    groupIds.add(cGroupIds.getInt(0));
                    int count = cGroupIds.getInt(1);
                    groupCountDetail.add(count);
                    sum_gphoto_num += count;

                    cGroupIds.moveToNext();
                }
            }
            cGroupIds.close();

            // number of photos shown for each group
            ArrayList<Integer> groupCount = new ArrayList<Integer>();
            // Call the tile limit L. With at least L groups, each group shows one photo. When
            // fewer groups hold L or more photos in all, they share L in proportion to their
            // counts, rounded down and raised to at least 1: with L of 10 and counts 15, 4 and 1,
            // the total is 20 and the shares are 7, 2 and 1. With fewer than L photos in all,
            // every photo is shown.
            if (groupIds.size() >= MediaConstants.scaleLimits[3]) {
                for (int inx = 0; inx<groupIds.size(); inx++) {
                    groupCount.add(1);
                }
            } else {
                if (sum_gphoto_num >= MediaConstants.scaleLimits[3]) {
                    for (int inx = 0; inx<groupIds.size(); inx++) {
                        // The count is multiplied before dividing so integer division keeps the
                        // proportion; dividing first would make every share 0 unless one group
                        // held all the photos.
                        int c = groupCountDetail.get(inx)*MediaConstants.scaleLimits[3]/sum_gphoto_num;
                        if (c<=0) c = 1;
                        groupCount.add(c);
                    }
                } else {
                    for (int inx = 0; inx<groupIds.size(); inx++) {
                        groupCount.add(groupCountDetail.get(inx));
                    }
                }
            }

            ArrayList<Integer> viewSizes = new ArrayList<Integer>();
            ArrayList<Integer> imageIds = new ArrayList<Integer>();
            ArrayList<String> localPathList = new ArrayList<String>();
            ArrayList<String> captionList = new ArrayList<String>();
            ArrayList<Integer> timeStampList = new ArrayList<Integer>();

            for (int j = 0; j < groupIds.size(); j++) {
                int gid2 = groupIds.get(j);

                String query_latest_photoIDs = "SELECT "+tableName+"._id, filename, LocalPath"+
                        joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                        "WHERE " + photoTypeClause() + filterClause(y, m, d, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic) +
                        " AND weakgroupID = "+String.valueOf(wid)+
                        " AND groupID = " + String.valueOf(gid2);

                Cursor cur = localDB.rawQuery(query_latest_photoIDs, null);
                if (cur.moveToFirst()) {
                    int picNum = 0;
                    // Takes the first groupCount[j] rows the cursor returns as visible tiles, each
                    // with size 1.
                    while (!cur.isAfterLast() && picNum<groupCount.get(j)) {
                        int id = cur.getInt(0);
                        String filename = cur.getString(2);
                        String localpath = cur.getString(2);

                        viewSizes.add(1);
                        imageIds.add(id);
                        timeStampList.add(id);
                        localPathList.add(filename);
                        captionList.add(localpath);
                        picNum++;
                        cur.moveToNext();
                    }
                    // Rows past the group's share are kept only in timeStampList and captionList,
                    // so those lists cover every photo of the weak group while imageIds and
                    // viewSizes cover only the shown ones.
                    while (!cur.isAfterLast()) {
                        int id = cur.getInt(0);
                        String filename = cur.getString(2);

                        timeStampList.add(id);
                        captionList.add(filename);
                        cur.moveToNext();
                    }
                }
                cur.close();
            }
            idLists.add(imageIds);
            picNumList.add(viewSizes);
            localPathLists.add(localPathList);
            groupCaptionLists.add(captionList);
            primaryIds.add(timeStampList);
            timeStamps.add(groupIds);
        }
        localDB.close();
        return new ImageGroupLists(idLists, localPathLists, picNumList, groupCaptionLists, primaryIds, timeStamps);
    }

    /**
     * For each album in albumNames[from..to), finds the distinct weak groups among its photos,
     * paged by limit and offset, then builds one tile per weak group holding up to two photos.
     * Because album is non-empty, joinClause takes its album branch and ignores the face, location
     * and event tags, though they must still be non-null strings.
     */
    public ImageGroupLists queryAlbumPhotos(String tableName, ArrayList albumNames, int from, int to, int limit, int offset,
                                            ArrayList tags) {
        ArrayList<ArrayList<Integer> > idLists = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > picNumList = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<String> > localPathLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<String> > groupCaptionLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<Integer> > primaryIds = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > timeStamps = new ArrayList<ArrayList<Integer> >();

        SQLiteDatabase localDB = getReadableDatabase();

        for (int i = from; i<to; i++) {
            String album = (String) albumNames.get(i);

            // This weak-group query has no WHERE part: the album join already restricts rows to
            // the album and the current photo type, and no sync status or date filter applies.
            String sql = "SELECT  DISTINCT weakgroupID"+
                    joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                    " ORDER BY TakenTime" + limitClause(limit, offset);

            ArrayList<Integer> weakGroupIds = new ArrayList<Integer>();
            Cursor cWeakIds = localDB.rawQuery(sql, null);

            if (cWeakIds != null) {
                if (cWeakIds.moveToFirst()) {
                    while (!cWeakIds.isAfterLast()) {
                        weakGroupIds.add(cWeakIds.getInt(0));
                        cWeakIds.moveToNext();
                    }
                }
                cWeakIds.close();
            }

            ArrayList<Integer> viewSizes = new ArrayList<Integer>();
            ArrayList<Integer> imageIds = new ArrayList<Integer>();
            ArrayList<String> localPathList = new ArrayList<String>();
            ArrayList<String> captionList = new ArrayList<String>();
            ArrayList<Integer> timeStampList = new ArrayList<Integer>();

            for (int wid : weakGroupIds) {
                String query_latest_photoIDs = "SELECT "+tableName+"._id, filename, LocalPath"+
                        joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                        "WHERE " + photoTypeClause() + " AND weakgroupID = " + String.valueOf(wid);
                Cursor cGroupPhotos = localDB.rawQuery(query_latest_photoIDs, null);
                int numUsed = cGroupPhotos.getCount();

                // The tile size depends on the weak group's photo count. One photo gives size 1;
                // two give size 2 with both photos listed; three or more give size 2 with the
                // first two shown and the rest kept only in timeStampList and captionList. A count
                // of 0 takes the middle branch and records a size of 0 with no ids.
                if (numUsed == 1) {
                    cGroupPhotos.moveToFirst();
                    int id = cGroupPhotos.getInt(0);
                    String filename = cGroupPhotos.getString(2);
                    String localpath = cGroupPhotos.getString(2);

                    viewSizes.add(1);
                    imageIds.add(id);
                    timeStampList.add(id);
                    localPathList.add(filename);
                    captionList.add(localpath);
                } else if (numUsed<=2) {
                    viewSizes.add(numUsed);
                    if (cGroupPhotos.moveToFirst()) {
                        while (!cGroupPhotos.isAfterLast()) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);
                            String localpath = cGroupPhotos.getString(2);

                            imageIds.add(id);
                            timeStampList.add(id);
                            localPathList.add(filename);
                            captionList.add(localpath);
                            cGroupPhotos.moveToNext();
                        }
                    }
                } else {
                    int picNum = 0;
                    viewSizes.add(2);
                    if (cGroupPhotos.moveToFirst()) {
                        while (!cGroupPhotos.isAfterLast()&&picNum<2) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);
                            String localpath = cGroupPhotos.getString(2);

                            imageIds.add(id);
                            timeStampList.add(id);
                            localPathList.add(filename);
                            captionList.add(localpath);
                            picNum++;
                            cGroupPhotos.moveToNext();
                        }
                        while (!cGroupPhotos.isAfterLast()) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);

                            timeStampList.add(id);
                            captionList.add(filename);
                            cGroupPhotos.moveToNext();
                        }
                    }
                }
                cGroupPhotos.close();
            }
            idLists.add(imageIds);
            picNumList.add(viewSizes);
            localPathLists.add(localPathList);
            groupCaptionLists.add(captionList);
            primaryIds.add(timeStampList);
            timeStamps.add(weakGroupIds);
        }
        localDB.close();
        return new ImageGroupLists(idLists, localPathLists, picNumList, groupCaptionLists, primaryIds, timeStamps);
    }

    /**
     * For each entry of groups[from..to), which holds values of the filter's column (Year, Month
     * or Day by filterType), finds the weak groups whose photos fall in any of those values,
     * ordered by Day and paged by limit and offset. Each weak group then becomes a tile of up to
     * two photos under the same size rules as queryAlbumPhotos, but here the date, be_scenic and
     * sync status filters of filterClause also apply to the photos. The album and the position's
     * group ids are not used.
     */
    public ImageGroupLists queryGroupPhotos(String tableName, int filterType, PhotoItem curGroupPosition, ArrayList groups,
                                              int from, int to, int limit, int offset, ArrayList tags) {

        ArrayList<ArrayList<Integer> > idLists = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > picNumList = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<String> > localPathLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<String> > groupCaptionLists = new ArrayList<ArrayList<String> >();
        ArrayList<ArrayList<Integer> > primaryIds = new ArrayList<ArrayList<Integer> >();
        ArrayList<ArrayList<Integer> > timeStamps = new ArrayList<ArrayList<Integer> >();

        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int be_scenic = curGroupPosition.beScenic;

        SQLiteDatabase localDB = getReadableDatabase();

        for (int i = from; i<to; i++) {
            ArrayList groupIds = (ArrayList) groups.get(i);

            // joinIds renders the entry as a parenthesized comma list, so each entry must be a
            // non-empty list of numbers; for Month and Day these are packed values such as 26304
            // or 841745.
            String sql = "SELECT  DISTINCT weakgroupID"+
                    joinClause(tableName, null, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                    "WHERE " + photoTypeClause() + filterClause(y, m, d, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic) +
                    " AND " + groupColumn(filterType) + " IN " + joinIds(groupIds) +
                    " ORDER BY Day" + limitClause(limit, offset);

            ArrayList<Integer> weakGroupIds = new ArrayList<Integer>();
            Cursor cWeakIds = localDB.rawQuery(sql, null);

            if (cWeakIds.moveToFirst()) {
                while (!cWeakIds.isAfterLast()) {
                    weakGroupIds.add(cWeakIds.getInt(0));
                    cWeakIds.moveToNext();
                }
            }
            cWeakIds.close();

            ArrayList<Integer> viewSizes = new ArrayList<Integer>();
            ArrayList<Integer> imageIds = new ArrayList<Integer>();
            ArrayList<String> localPathList = new ArrayList<String>();
            ArrayList<String> captionList = new ArrayList<String>();
            ArrayList<Integer> timeStampList = new ArrayList<Integer>();

            for (int wid : weakGroupIds) {
                String query_latest_photoIDs = "SELECT "+tableName+"._id, filename, LocalPath"+
                        joinClause(tableName, null, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                        "WHERE " + photoTypeClause() + filterClause(y, m, d, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic) +
                        " AND " + groupColumn(filterType) + " IN " + joinIds(groupIds) +
                        " AND weakgroupID = " + String.valueOf(wid);
                Cursor cGroupPhotos = localDB.rawQuery(query_latest_photoIDs, null);
                int numUsed = cGroupPhotos.getCount();

                // Same tile rule as in queryAlbumPhotos: one photo gives size 1, two give size 2,
                // and more give size 2 with the extra photos only in timeStampList and
                // captionList.
                if (numUsed == 1) {
                    cGroupPhotos.moveToFirst();
                    int id = cGroupPhotos.getInt(0);
                    String filename = cGroupPhotos.getString(2);
                    String localpath = cGroupPhotos.getString(2);

                    viewSizes.add(1);
                    imageIds.add(id);
                    timeStampList.add(id);
                    localPathList.add(filename);
                    captionList.add(localpath);
                } else if (numUsed<=2) {
                    viewSizes.add(numUsed);
                    if (cGroupPhotos.moveToFirst()) {
                        while (!cGroupPhotos.isAfterLast()) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);
                            String localpath = cGroupPhotos.getString(2);

                            imageIds.add(id);
                            timeStampList.add(id);
                            localPathList.add(filename);
                            captionList.add(localpath);
                            cGroupPhotos.moveToNext();
                        }
                    }
                } else {
                    int picNum = 0;
                    viewSizes.add(2);
                    if (cGroupPhotos.moveToFirst()) {
                        while (!cGroupPhotos.isAfterLast()&&picNum<2) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);
                            String localpath = cGroupPhotos.getString(2);

                            imageIds.add(id);
                            timeStampList.add(id);
                            localPathList.add(filename);
                            captionList.add(localpath);
                            picNum++;
                            cGroupPhotos.moveToNext();
                        }
                        while (!cGroupPhotos.isAfterLast()) {
                            int id = cGroupPhotos.getInt(0);
                            String filename = cGroupPhotos.getString(2);

                            timeStampList.add(id);
                            captionList.add(filename);
                            cGroupPhotos.moveToNext();
                        }
                    }
                }
                cGroupPhotos.close();
            }
            idLists.add(imageIds);
            picNumList.add(viewSizes);
            localPathLists.add(localPathList);
            groupCaptionLists.add(captionList);
            primaryIds.add(timeStampList);
            timeStamps.add(weakGroupIds);
        }
        localDB.close();

        return new ImageGroupLists(idLists, localPathLists, picNumList, groupCaptionLists, primaryIds, timeStamps);
    }

    /**
     * Restricts rows to the photo type AppState holds at call time. The text starts with a space
     * and has no AND, so it must directly follow WHERE, with filterClause terms coming after it.
     */
    protected String photoTypeClause() {
        return " photoType = "+String.valueOf(AppState.getInstance().getPhotoType());
    }

    /**
     * Maps a filter code to the column that groups it: 0 to 2 are Year, Month and Day, 3 and 4 are
     * weakgroupID and groupID, and 5 and 7 are the photo _id. Any other code, such as 8 for
     * albums, yields an empty string, so album queries build their SQL without this method.
     */
    protected String groupColumn(int filterType) {
        String groupID = new String();
        switch (filterType) {
            case 0:
                groupID = "Year";
                break;
            case 1:
                groupID = "Month";
                break;
            case 2:
                groupID = "Day";
                break;
            case 3:
                groupID = "weakgroupID";
                break;
            case 4:
                groupID = "groupID";
                break;
            case 5:
            case 7:
                groupID = "_id";
                break;
        }
        return groupID;
    }

    /**
     * Appended after ORDER BY for paging: limit 20 with offset 40 returns rows 41 to 60. In SQLite
     * a negative limit means no upper bound.
     */
    protected String limitClause(int limit, int offset) {
        return  " LIMIT "+String.valueOf(limit)+"  OFFSET "+String.valueOf(offset);
    }

    /**
     * Builds the AND terms shared by the listing and counting queries. Rows with SyncStatus 3, 1
     * or 6 are always left out; syncQueryResults sets 6 on rows missing from the remote results
     * and inserts new remote rows with 1, and updateFaceTags sets 1. Year, month and day apply
     * only when positive, and month and day must be packed values. The group filters use
     * Integer.MIN_VALUE as off, because rows can carry negative group ids. For example, (2023, -1,
     * -1, MIN_VALUE, 5, 0) adds Year = 2023 and groupID = 5 after the status terms.
     */
    protected String filterClause(int y, int m, int d, int wgid, int gid, int be_scenic) {
        String filter = " AND SyncStatus!=3 AND SyncStatus!=1 AND SyncStatus!=6";

        if (y>0) filter += " AND Year = "+String.valueOf(y);
        if (m>0) filter += " AND Month = "+String.valueOf(m);
        if (d>0) filter += " AND Day = "+String.valueOf(d);
        if (wgid>Integer.MIN_VALUE) filter += " AND weakgroupID = "+String.valueOf(wgid);
        if (gid>Integer.MIN_VALUE) filter += " AND groupID = "+String.valueOf(gid);
        if (be_scenic>0) filter += " AND be_scenic = "+be_scenic;

        return filter;
    }

    /**
     * Reads the FaceLocation text of one photo by _id, but only when the lock can be taken at
     * once. If another thread holds it, tryLock fails and the method returns an empty string
     * without querying. An empty string is also returned when no row has that id.
     */
    public String getFaceLocation1(String tableName, int itemId) {
        String facelocation = "";
        String getFaceLocationStr = "SELECT * FROM " + tableName + " WHERE _id = "+itemId;

        if (lock.tryLock()) {
            SQLiteDatabase localDB = getReadableDatabase();
            Cursor c = localDB.rawQuery(getFaceLocationStr, new String[]{});
            if (c != null){
                if (c.moveToFirst()) {
                    facelocation = c.getString(c.getColumnIndex("FaceLocation"));
                }
                c.close();
            }

            localDB.close();
            lock.unlock();
        }

        return facelocation;
    }

    /**
     * Among the methods in this class, only getFaceLocation1 acquires this lock, through tryLock.
     * It is reentrant, so a thread that already holds it can take it again.
     */
    public final Lock lock = new ReentrantLock();

    /**
     * Builds the FROM part with the joins the current filters need. A non-empty album wins, and
     * the face, location and event arguments are then ignored. Otherwise each combination of
     * non-empty face, location and event gets its own join, and all three empty fall back to
     * fromClause. A face filter joins PhotoFaceTag on FaceName, a location matches either
     * GPSLocation or UserInputLocation in PhotoLocation, and an event matches EventName. All three
     * strings must be non-null, because equals is called on them.
     */
    protected String joinClause(String tableName, String album, String facename,
                                String location, String text)  {
        boolean emptyFace = false;
        boolean emptyLocation = false;
        boolean emptyText = false;

        // Empty strings mark a filter as unused; the seven non-empty combinations map to the
        // branches below.
        if (facename.equals("")) emptyFace = true;
        if (location.equals("")) emptyLocation = true;
        if (text.equals("")) emptyText = true;

        String joinClause;

        if (album!=null && !album.isEmpty()) {
            // Values go through DatabaseUtils.sqlEscapeString, which quotes them as SQL literals.
            // The photoType condition sits inside the join, so rows of other types drop out before
            // WHERE. Every branch ends with a space so the caller can append WHERE directly.
            joinClause = " FROM " + tableName +
                    " JOIN " +tableName +"PhotoIDToAlbum ON " +
                    tableName +"._id = "+tableName +"PhotoIDToAlbum._id AND " +
                    tableName +"PhotoIDToAlbum.AlbumName = "+DatabaseUtils.sqlEscapeString(album)+" "+
                    " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) + " ";
        } else {
            if (!emptyFace && emptyLocation && emptyText) {
                joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoFaceTag ON "+
                        tableName+"._id = "+tableName+"PhotoFaceTag._id AND "+
                        tableName+"PhotoFaceTag.FaceName = "+DatabaseUtils.sqlEscapeString(facename)+" "+
                        " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) + " ";
            } else {
                // Face and location together: the location join accepts a match on either the GPS
                // city or the user-entered place name.
                if (!emptyFace && !emptyLocation && emptyText) {

                    joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoFaceTag ON "+
                            tableName+"._id = "+tableName+"PhotoFaceTag._id AND "+
                            tableName+"PhotoFaceTag.FaceName = "+DatabaseUtils.sqlEscapeString(facename)+" "+
                            " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                            "  JOIN "+tableName+"PhotoLocation ON "+
                            tableName+"._id = "+tableName+"PhotoLocation._id AND "+
                            "("+tableName+"PhotoLocation.GPSLocation = "+DatabaseUtils.sqlEscapeString(location)+" OR " +
                            tableName+"PhotoLocation.UserInputLocation = "+DatabaseUtils.sqlEscapeString(location)+
                            ") ";
                } else {
                    if (!emptyFace && emptyLocation && !emptyText) {
                        joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoFaceTag ON "+
                                tableName+"._id = "+tableName+"PhotoFaceTag._id AND "+
                                tableName+"PhotoFaceTag.FaceName = "+DatabaseUtils.sqlEscapeString(facename)+" "+
                                " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                                "  JOIN "+tableName+"PhotoLocation ON "+
                                tableName+"._id = "+tableName+"PhotoLocation._id AND "+
                                tableName+"PhotoLocation.EventName = "+DatabaseUtils.sqlEscapeString(text)+" ";
                    } else {
                        // All three filters: the location row must carry the event name and also
                        // match the place in one of its two columns.
                        if (!emptyFace && !emptyLocation && !emptyText) {

                            joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoFaceTag ON "+
                                    tableName+"._id = "+tableName+"PhotoFaceTag._id AND "+
                                    tableName+"PhotoFaceTag.FaceName = "+DatabaseUtils.sqlEscapeString(facename)+" "+
                                    " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                                    "  JOIN "+tableName+"PhotoLocation ON "+
                                    tableName+"._id = "+tableName+"PhotoLocation._id AND "+
                                    tableName+"PhotoLocation.EventName = "+DatabaseUtils.sqlEscapeString(text) +
                                    " AND ("+tableName+"PhotoLocation.GPSLocation = "+DatabaseUtils.sqlEscapeString(location)+" OR " +
                                    tableName+"PhotoLocation.UserInputLocation = "+DatabaseUtils.sqlEscapeString(location)+
                                    ") ";
                        } else {
                            // Without a face filter, the photoType condition moves into the
                            // PhotoLocation join instead.
                            if (emptyFace && !emptyLocation && emptyText) {
                                joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoLocation ON "+
                                        tableName+"._id = "+tableName+"PhotoLocation._id"+
                                        " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                                        " AND ("+tableName+"PhotoLocation.GPSLocation = "+DatabaseUtils.sqlEscapeString(location)+" OR " +
                                        tableName+"PhotoLocation.UserInputLocation = "+DatabaseUtils.sqlEscapeString(location)+
                                        ") ";
                            } else {
                                if (emptyFace && !emptyLocation && !emptyText) {
                                    joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoLocation ON "+
                                            tableName+"._id = "+tableName+"PhotoLocation._id"+
                                            " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                                            " AND "+tableName+"PhotoLocation.EventName = "+DatabaseUtils.sqlEscapeString(text) +
                                            " AND ("+tableName+"PhotoLocation.GPSLocation = "+DatabaseUtils.sqlEscapeString(location)+" OR " +
                                            tableName+"PhotoLocation.UserInputLocation = "+DatabaseUtils.sqlEscapeString(location)+
                                            ") ";
                                } else {
                                    if (emptyFace && emptyLocation && !emptyText) {
                                        joinClause = " FROM "+tableName + " JOIN "+tableName+"PhotoLocation ON "+
                                                tableName+"._id = "+tableName+"PhotoLocation._id"+
                                                " AND photoType = "+String.valueOf(AppState.getInstance().getPhotoType()) +
                                                " AND "+tableName+"PhotoLocation.EventName = "+DatabaseUtils.sqlEscapeString(text) +
                                                " ";
                                    } else {
                                        // No join at all: the plain FROM carries no photoType
                                        // condition, which is why callers also put photoTypeClause
                                        // in WHERE.
                                        joinClause = fromClause(tableName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return joinClause;
    }

    /**
     * Renders ids as an SQL list such as " (5,9) " for use after IN, with spaces around it. An
     * empty list returns an empty string.
     */
    protected String joinIds(ArrayList ids) {
        String idStr = new String();
        if (ids.isEmpty()) return idStr;
        else {
            idStr += " (";
            idStr += String.valueOf(ids.get(0));
            for (int i = 1; i<ids.size(); i++) {
                idStr += "," + String.valueOf(ids.get(i));
            }
            idStr += ") ";
        }
        return idStr;
    }

    /**
     * Finds the local row for a remote entry by autoID plus SourceMemo, the pair used to match
     * records during sync, and serializes its columnNames values with the "`" separator in the
     * layout parseRecord expects. Returns an empty string when no row matches. The autoID is
     * concatenated into the SQL as text, while SourceMemo is bound.
     */
    public String findRecordString(String[] entry, String tableName) {
        String str = "";
        SQLiteDatabase localDB = getReadableDatabase();
        if (localDB!=null) {
            Cursor cursor = localDB.query(tableName, null,
                    "autoID=" + entry[RecordField.ID.getIndex()] + " AND SourceMemo=?",
                    new String[]{entry[RecordField.SOURCE.getIndex()]}, null, null, null);
            if (cursor.moveToFirst()) {
                TreeMap info = new TreeMap();
                for (String item : PhotoDatabase.columnNames) {
                    info.put(item, cursor.getString(cursor.getColumnIndex(item)));
                }
                str = PhotoDatabase.joinValues(info, "`");
            }
            cursor.close();
            localDB.close();
        }
        return  str;
    }

    /**
     * Lists the rows in one sync status as String arrays laid out by RecordField indices, the same
     * shape syncQueryResults receives for remote records. Only autoID, filename, SourceMemo and
     * VERSION are read, so CONTENT stays empty and STATUS simply echoes the requested value.
     */
    public ArrayList queryRecordsBySyncStatus(Integer value, String tableName)  {
        ArrayList photos = new ArrayList();

        SQLiteDatabase localDB = getReadableDatabase();
        if (localDB!=null) {
            Cursor cursor = localDB.query(tableName, new String[] {"autoID", "filename", "SourceMemo", "VERSION"},
                    "SyncStatus="+value, null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String[] fields = new String[RecordField.COLUMN_COUNT.intValue()];
                    fields[RecordField.ID.getIndex()] = cursor.getString(cursor.getColumnIndex("autoID"));
                    fields[RecordField.TITLE.getIndex()] = cursor.getString(cursor.getColumnIndex("filename"));
                    fields[RecordField.SOURCE.getIndex()] = cursor.getString(cursor.getColumnIndex("SourceMemo"));
                    fields[RecordField.CONTENT.getIndex()] = "";
                    fields[RecordField.VERSION.getIndex()] = cursor.getString(cursor.getColumnIndex("VERSION"));
                    fields[RecordField.STATUS.getIndex()] = String.valueOf(value);
                    photos.add(fields);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            localDB.close();
        }
        return photos;
    }

    /**
     * Parses a date string into [year, packed month, packed day]. Strings of twelve characters or
     * fewer, and longer ones without '-', keep the fallback 1900, 1, 1. Otherwise yyyy-MM-dd is
     * read from fixed positions, so "2023-05-17 10:00:00" gives 2023, 26304 (2023*13+5) and 841745
     * (26304*32+17). Non-digits at those positions throw NumberFormatException.
     */
    ArrayList  parseDateParts(String dateStr) {
        int year = 1900;
        int month = 1;
        int day = 1;
        ArrayList dms = new ArrayList();
        dms.add(1900);dms.add(1);dms.add(1);
        if (dateStr.length()<=12) return dms;
        if (dateStr.contains("-"))        {
            year = Integer.valueOf(dateStr.substring(0, 4));
            month = Integer.valueOf(dateStr.substring(5, 7));
            day = Integer.valueOf(dateStr.substring(8, 10));
            // The month is packed before the day, because the day is built on the packed month;
            // each later date then maps to a larger number, and the columns sort chronologically.
            month += year * 13;
            day += month * 32;
        }
        dms.set(0, year);
        dms.set(1, month);
        dms.set(2, day);
        return dms;
    }

    /**
     * Deletes photos by _id and returns the LocalPath of each one that existed; the files on disk
     * are not removed here. Link rows in the album, face, location and UserInput tables are
     * deleted for every id, whether or not the main row was found. When the deleted row had a
     * SourceMemo, a UserInput row of type deletion keeps that memo under the old _id.
     */
    public ArrayList deleteRecords(String tableName, ArrayList ids) {
        SQLiteDatabase localDB = getWritableDatabase();
        ArrayList filepaths = new ArrayList();

        for (Object object : ids) {
            int id = (Integer) object;
            String localPath = "";
            String sourcekey = "";

            // The row is read before deletion because LocalPath and SourceMemo are needed
            // afterwards; an id without a row leaves both empty and adds no path.
            Cursor cursor = localDB.rawQuery("SELECT * FROM " + tableName + " WHERE _id = "+id, new String[] {});
            if (cursor.moveToFirst()) {
                localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                sourcekey = cursor.getString(cursor.getColumnIndex("SourceMemo"));
                cursor.close();
                localDB.delete(tableName, "_id = " + id, new String[] {});
                filepaths.add(localPath);
            } else {
                cursor.close();
            }
            localDB.delete(tableName+"PhotoIDToAlbum",
                    "_id = " + id, new String[] {});

            // delete face tags
            localDB.delete(tableName+"PhotoFaceTag",
                    "_id = " + id, new String[] {});

            // delete user locations
            localDB.delete(tableName+"PhotoLocation",
                    "_id = " + id, new String[] {});

            // delete from user input table
            localDB.delete("UserInput",
                    "_id = " + id, new String[] {});

            // save user deleted record
            if (sourcekey!=null && !sourcekey.equals("")) {
                // This insert runs after the UserInput rows for the id were cleared above, so the
                // deletion marker is the only UserInput row left for that id.
                ContentValues values = new ContentValues();
                values.put("_id", id);
                values.put("UserInputType", "deletion");
                values.put("UserInputValue", sourcekey);
                localDB.insert("UserInput", null, values);
            }
        }
        localDB.close();
        return filepaths;
    }

    /**
     * Inserts one photo from a PhotoInfo unless a row with the same LocalPath already exists, in
     * which case nothing changes. A groupId of -1 asks for a fresh group: the new id is one below
     * the smallest nonpositive groupID and serves as both groupID and weakgroupID. A null
     * albumName is replaced by "-1" in info itself before storing. An insert that returns a
     * negative row id throws CacheDatabaseException, and the database is closed either way.
     */
    public void insertRecord(PhotoInfo info) {
        Integer groupId = info.groupId;
        Integer wgid;
        if (groupId.equals(-1)) {
            // getMinGroupId opens and closes its own database handle, and it is called before this
            // method opens one. With an existing minimum of -5, the new photo gets -6 for both
            // ids.
            groupId = wgid = getMinGroupId(info.tableName) - 1;
        } else {
            wgid = info.weakGroupId;
        }

        SQLiteDatabase localDB = getWritableDatabase();

        boolean found = false;

        // LocalPath is the duplicate key here, bound as an argument; autoID and SourceMemo are not
        // checked.
        Cursor cursor = localDB.rawQuery(
                "SELECT _id FROM " + info.tableName + " WHERE LocalPath = ?", new String[]{String.valueOf(info.photoPath)});

        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }

        if (found) {
            localDB.close();
            return;
        }

        ContentValues cvs = new ContentValues();

        // Year, Month and Day are derived from the TakenTime text through parseDateParts, so the
        // packed values match what filterClause and formatDate expect.
        ArrayList dms = parseDateParts(info.takenTime);

        cvs.put("autoID", info.photoId);
        cvs.put("filename", info.photoName);
        cvs.put("LocalPath", info.photoPath);
        cvs.put("be_scenic", info.beScenic);
        cvs.put("face_exist", info.faceExist);
        cvs.put("FaceLocation", info.faceLocation);

        cvs.put("FaceTag", info.tags);
        cvs.put("text_tag", info.location);

        cvs.put("TakenTime", info.takenTime);
        cvs.put("Year", (Integer)dms.get(0));
        cvs.put("Month", (Integer)dms.get(1));
        cvs.put("Day", (Integer)dms.get(2));

        cvs.put("accesstime", info.accessTime);
        cvs.put("focallength", info.focalLength);
        cvs.put("fnumber", info.aperture);
        cvs.put("exposuretime", info.exposure);
        cvs.put("digitalzoomratio", info.digitalZoomRatio);
        cvs.put("isosense", info.iso);
        cvs.put("flash", info.flash);
        cvs.put("SimIDs", info.simIds);
        cvs.put("SourceMemo", info.sourceMemo);
        if (info.albumName==null) info.albumName = "-1";
        cvs.put("AlbumName", info.albumName);
        cvs.put("SyncStatus", info.syncStatus);
        cvs.put("ThumbDLStatus", info.thumbDlStatus);
        cvs.put("groupID", groupId);
        cvs.put("weakgroupID", wgid);
        cvs.put("photoType", info.photoType);

        try {
            long rowid = localDB.insert(info.tableName, null, cvs);
            if (rowid<0) {
                throw new CacheDatabaseException("Insert "+info.photoName+" into DB Fails!");
            }
        } finally {
            localDB.close();
        }
    }

    /**
     * Advances ExtractTCMStatus of the row matched by autoID and SourceMemo. A status of 1 stores
     * 1 directly. Otherwise the stored value decides: 3 becomes 2, 2 becomes 4, and any other
     * value becomes 3. A missing row counts as 3, the column default, so it would get 2. When no
     * database is returned, nothing is written.
     */
    public void updateExtractStatus(Long itemId,  String itemSource, int status, String tableName) {
        SQLiteDatabase localDB = getWritableDatabase();
        int extract_status;
        if (status==1)
            extract_status = 1;
        else if (localDB!=null) {
            Cursor cursor = localDB.query(tableName, new String[]{"ExtractTCMStatus"},
                    "autoID=" + itemId + " AND SourceMemo=?",
                    new String[]{itemSource}, null, null, null);
            int state = 3;
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex("ExtractTCMStatus"));
            }
            // The second line overrides the first: a stored 2 first yields 3 and then 4, while a
            // stored 1 or 4 ends at 3.
            if (state==3) extract_status = 2; else extract_status = 3;
            if (state==2) extract_status = 4;
            cursor.close();
        } else extract_status = 3;
        if (localDB!=null) {
            ContentValues map = new ContentValues();
            map.put("ExtractTCMStatus", extract_status);
            localDB.update(tableName, map, "autoID=" + itemId + " AND SourceMemo=?",
                    new String[]{itemSource});
            localDB.close();
        }
    }

    /**
     * Writes SyncStatus and be_scenic together for the row matched by autoID and SourceMemo,
     * leaving VERSION unchanged.
     */
    public void updateSyncAndBeScenic(Long itemId, String itemSource, Integer syncStatus, Integer beScenic, String tableName) {
        SQLiteDatabase localDB = getWritableDatabase();

        if (localDB!=null) {
            ContentValues map = new ContentValues();
            map.put("SyncStatus", syncStatus);
            map.put("be_scenic", beScenic);
            localDB.update(tableName, map, "autoID=" + itemId + " AND SourceMemo=?",
                    new String[]{itemSource});
            localDB.close();
        }
    }

    /**
     * Sets SyncStatus on the row matched by autoID and SourceMemo; only SourceMemo is bound, and
     * the autoID is concatenated.
     */
    public void updateSyncStatusByAutoId(Long itemId, String itemSource, Integer syncStatus, String tableName) {
        SQLiteDatabase localDB = getWritableDatabase();
        if (localDB!=null) {
            ContentValues map = new ContentValues();
            map.put("SyncStatus", syncStatus);
            localDB.update(tableName, map, "autoID=" + itemId + " AND SourceMemo=?",
                    new String[]{itemSource});
            localDB.close();
        }
    }

    /**
     * Deletes the main row matched by autoID and SourceMemo. Unlike deleteRecords, it leaves that
     * photo's album, face, location and UserInput rows in place and writes no deletion marker.
     */
    public void deleteByMemo(Long itemId, String itemSource, String tableName) {
        SQLiteDatabase localDB = getWritableDatabase();
        if (localDB!=null) {
            localDB.delete(tableName, "autoID=" + itemId + " AND SourceMemo=?",
                    new String[]{itemSource});
            localDB.close();
        }
    }

    /**
     * Sets the name of one face of a photo, updating the (_id, FaceID) row when present and
     * inserting it otherwise; the table's UNIQUE (_id, FaceID) constraint would reject a second
     * insert for the same pair. The main row's FaceTag text, VERSION and SyncStatus are not
     * touched.
     */
    public void updateFaceData(String tableName, int id, int faceID, String facename) {
        SQLiteDatabase localDB = getWritableDatabase();
        boolean found = false;
        String checkIdStr = "SELECT * FROM "+tableName+"PhotoFaceTag WHERE _id = "+id+" AND FaceID = "+faceID;
        Cursor cursor = localDB.rawQuery(checkIdStr, new String[] {});

        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }

        if (found) {
            ContentValues values = new ContentValues();
            values.put("FaceName", facename);
            localDB.update(tableName+"PhotoFaceTag", values,
                    "_id = " + id + " AND FaceID = "+faceID, new String[] {});
            localDB.close();
        } else {
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("FaceID", faceID);
            values.put("FaceName", facename);
            localDB.insert(tableName+"PhotoFaceTag", null, values);
            localDB.close();
        }
    }

    /**
     * Stores a photo's face boxes and names when both lists have the same size, and does nothing
     * otherwise. The main row gets both serialized lists, VERSION one higher and SyncStatus 1.
     * Every non-empty name is then written to PhotoFaceTag under its list index as FaceID. Nothing
     * happens when no row has the id.
     */
    public void updateFaceTags(String tableName, int id, BoundingBoxList boundingBoxList, StringList stringList) {
        if (hasSameSize(boundingBoxList, stringList)) {
            SQLiteDatabase localDB = getWritableDatabase();
            Cursor cursor = localDB.query(tableName, new String[]{"VERSION", "SyncStatus"}, "_id=" + id,
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("FaceLocation", boundingBoxList.toString());
                values.put("FaceTag", stringList.toString());
                // The version is read from the same row just before the update, so a row at
                // VERSION 3 becomes 4; syncQueryResults compares this number with remote versions.
                values.put("VERSION", cursor.getInt(cursor.getColumnIndex("VERSION")) + 1);
                values.put("SyncStatus", 1);
                localDB.update(tableName, values, "_id=" + id, null);

                // store each named face in the face tag table
                for (int faceID = 0; faceID < stringList.strings.size(); faceID++) {
                    String facename = (String) stringList.strings.get(faceID);
                    // Empty names are skipped, so an earlier PhotoFaceTag row for that index keeps
                    // its old name.
                    if (!facename.isEmpty()) {
                        Cursor faceCursor = localDB.query(tableName+"PhotoFaceTag", new String[]{"PhotoFaceTagID"},
                                "_id=" + id + " AND FaceID=" + faceID, null, null, null, null);
                        ContentValues faceValues = new ContentValues();
                        faceValues.put("_id", id);
                        faceValues.put("FaceID", faceID);
                        faceValues.put("FaceName", facename);
                        // An existing row is updated through its own PhotoFaceTagID key.
                        if (faceCursor.getCount() == 0) {
                            localDB.insert(tableName+"PhotoFaceTag", null, faceValues);
                        } else {
                            faceCursor.moveToFirst();
                            localDB.update(tableName+"PhotoFaceTag", faceValues,
                                    "PhotoFaceTagID=" + faceCursor.getString(faceCursor.getColumnIndex("PhotoFaceTagID")),
                                    null);
                        }
                        faceCursor.close();
                    }
                }
            }
            cursor.close();
            localDB.close();
        }
    }

    /**
     * Replaces the FaceTag text of one photo and mirrors the same text into a UserInput row of
     * type FaceTag, updating that row when present and inserting it otherwise. Unlike
     * updateFaceTags, it leaves VERSION, SyncStatus and the PhotoFaceTag rows unchanged.
     */
    public void updateFaceTag(String tableName, int id, String nameList) {
        SQLiteDatabase localDB = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("FaceTag", nameList);
        localDB.update(tableName, values,
                "_id = " + id, new String[] {});

        boolean found = false;
        String checkIdStr = "SELECT * FROM UserInput WHERE _id = "+id+" AND UserInputType = 'FaceTag'";
        Cursor cursor = localDB.rawQuery(checkIdStr, new String[] {});

        if (cursor != null) {
            found = cursor.getCount() > 0;
            cursor.close();
        }

        if (found) {
            ContentValues values2 = new ContentValues();
            values2.put("UserInputValue", nameList);
            localDB.update("UserInput", values2,
                    "_id = " + id + " AND UserInputType = 'FaceTag'", new String[] {});
        } else {
            ContentValues values2 = new ContentValues();
            values2.put("_id", id);
            values2.put("UserInputType", "FaceTag");
            values2.put("UserInputValue", nameList);
            localDB.insert("UserInput", null, values2);
        }
        localDB.close();
    }

    /**
     * Inserts a fully described photo, then its PhotoLocation row from textTag using the new row
     * id. Year, Month and Day come from takenTime through a Calendar in the default time zone,
     * packed the same way parseDateParts packs them. Unlike insertRecord, it does not check
     * LocalPath for an existing row, and ThumbDLStatus starts at 0.
     */
    public void insertPhoto(String tableName, Integer autoId, String filename, String localpath, Integer photoType, Integer highlight, Integer faceExist, String faceLocation, String faceTag, LocatedRecord textTag, Timestamp takenTime, Timestamp accessTime, Double focalLength, Double fNumber, Double exposureTime, Double digitalZoom, Integer isoSense, Integer flash, String simIds, String sourceMemo, String albumName, Integer syncStatus, Integer groupId, Integer weakId) {
        SQLiteDatabase localDB = getWritableDatabase();
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(takenTime.getTime());

        int y = cal.get(Calendar.YEAR);
        // Calendar months count from 0, hence the added 1.
        int m = 1 + cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);

        // For a photo taken on 17 May 2023, Month is 2023*13+5 = 26304 and Day is 26304*32+17 =
        // 841745, which formatDate decodes back to 2023-05 and 2023-05-17.
        int mt = y * 13 + m;
        int dt = d + (m + y * 13) * 32;

        ContentValues values = new ContentValues();
        values.put("autoID", autoId);
        values.put("filename", filename);
        values.put("LocalPath", localpath);
        values.put("photoType", photoType);
        values.put("be_scenic", highlight);
        values.put("face_exist", faceExist);
        values.put("FaceLocation", faceLocation);
        values.put("FaceTag", faceTag);
        values.put("text_tag", textTag.toString());
        // TakenTime and accesstime are stored in the Timestamp text form, yyyy-mm-dd hh:mm:ss
        // followed by fractional seconds.
        values.put("TakenTime", String.valueOf(takenTime));
        values.put("Year", y);
        values.put("Month", mt);
        values.put("Day", dt);
        values.put("accesstime", String.valueOf(accessTime));
        values.put("focallength", focalLength);
        values.put("fnumber", fNumber);
        values.put("exposuretime", exposureTime);
        values.put("digitalzoomratio", digitalZoom);
        values.put("isosense", isoSense);
        values.put("flash", flash);
        values.put("SimIDs", simIds);
        values.put("SourceMemo", sourceMemo);
        values.put("AlbumName", albumName);
        values.put("SyncStatus", syncStatus);
        values.put("ThumbDLStatus", 0);
        values.put("groupID", groupId);
        values.put("weakgroupID", weakId);

        long rowId = localDB.insert(tableName, null, values);
        upsertLocation(localDB, tableName, rowId, textTag);
        localDB.close();
    }

    /**
     * Adds an album to each listed photo that exists. The link row is inserted first; only when it
     * was new is the album appended to the AlbumName list parsed by IdList, with VERSION raised by
     * one and SyncStatus reset to 0. A photo already in the album is left unchanged, so repeated
     * calls do not raise VERSION again.
     */
    public void addAlbumToPhotos(String tableName, String albumName, ArrayList ids) {
        SQLiteDatabase localDB = getWritableDatabase();
        for (Object object : ids) {
            int id = (Integer)object;

            String oriAlbums = "";
            int oriVersion = 0;
            Cursor cursor = localDB.rawQuery("SELECT AlbumName, VERSION FROM "+tableName+" WHERE _id = "+String.valueOf(id), new String[] {});
            if (cursor.moveToFirst()) {
                oriAlbums = cursor.getString(cursor.getColumnIndex("AlbumName"));
                oriVersion = cursor.getInt(cursor.getColumnIndex("VERSION"));
                // update db
                boolean added = insertAlbumLink(localDB, tableName, id, albumName);
                if (added) {
                    String newAlbums = new String(albumName);
                    // If the stored list cannot be parsed, the exception is swallowed: the link
                    // row stays, while AlbumName, VERSION and SyncStatus keep their old values.
                    try {
                        IdList idList = new IdList(oriAlbums);
                        idList.ids.add(newAlbums);

                        ContentValues values = new ContentValues();
                        values.put("VERSION", oriVersion+1);
                        values.put("SyncStatus", 0);
                        values.put("AlbumName", idList.toString());
                        localDB.update(tableName, values, "_id = " + id, new String[] {});
                    } catch (InvalidFormatException e) {
                    }
                }
            }
            cursor.close();
        }
        localDB.close();
    }

    /**
     * Switches each listed photo to a new photo type and records the change in UserInput. For type
     * 0, a file whose extension is not jpg is passed to GalleryActivity.NativePhotoDecryptTofile,
     * and the row is pointed at a .jpg file of the same base name. For any other type, a file not
     * ending in pdp goes through NativePhotoEncryptTofile, and the row points at a .pdp file.
     * Files that already carry the target extension only get the photoType change.
     */
    public void updatePhotoType(String tableName, ArrayList ids, Integer photoType) {
        SQLiteDatabase localDB = getWritableDatabase();

        for (Object object : ids) {
            int id = (Integer)object;
            String localPath = "";
            String filename = "";
            Cursor cursor = localDB.rawQuery("SELECT * FROM " + tableName + " WHERE _id = "+id,
                    new String[] {});
            if (cursor.moveToFirst()) {
                localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
            }
            cursor.close();
            AppState appSession = AppState.getInstance();
            // The extension is the text after the last dot of LocalPath and is compared
            // case-insensitively below; "IMG_1.JPG" gives "JPG", which counts as jpg.
            String extension = localPath.substring(localPath.lastIndexOf(".")+1, localPath.length());

            ContentValues cv = new ContentValues();
            if (photoType.intValue()==0) {
                if (!extension.toLowerCase().equals("jpg")) {
                    File file = new File(localPath);
                    String fileName = localPath.substring(0, localPath.lastIndexOf("."));
                    // The native call receives the path without its extension and the first
                    // sixteen characters of AppState.buildKey. The original file is deleted only
                    // after that call returns, and the row then names the file with the new
                    // extension.
                    GalleryActivity.NativePhotoDecryptTofile(fileName, appSession.buildKey().substring(0, 16));
                    filename = file.getName().substring(0, file.getName().lastIndexOf("."))+".jpg";
                    file.delete(); // delete the original
                    cv.put("filename", filename);
                    cv.put("LocalPath", fileName+".jpg");
                }
            } else {
                if (!extension.toLowerCase().equals("pdp")) {
                    File file = new File(localPath);
                    String fileName = localPath.substring(0, localPath.lastIndexOf("."));
                    GalleryActivity.NativePhotoEncryptTofile(fileName, appSession.buildKey().substring(0, 16));
                    filename = file.getName().substring(0, file.getName().lastIndexOf("."))+"."+"pdp";
                    file.delete(); // delete the original
                    cv.put("filename", filename);
                    cv.put("LocalPath", fileName+"."+"pdp");
                }
            }
            cv.put("photoType", photoType);
            localDB.update(tableName, cv, "_id = " + id, new String[]{});

            // check if this field is modified
            boolean found = false;
            // One UserInput row of type photoType per photo holds the latest value: it is updated
            // when present and inserted otherwise, so repeated changes keep a single row.
            String checkIdStr = "SELECT * FROM UserInput WHERE _id = " + id + " AND UserInputType = 'photoType'";
            cursor = localDB.rawQuery(checkIdStr, new String[]{});

            found = cursor.getCount() > 0;
            cursor.close();

            if (found) {
                ContentValues values2 = new ContentValues();
                values2.put("UserInputValue", photoType);
                localDB.update("UserInput", values2,
                        "_id = " + id + " AND UserInputType = 'photoType'", new String[]{});
            } else {
                ContentValues values2 = new ContentValues();
                values2.put("_id", id);
                values2.put("UserInputType", "photoType");
                values2.put("UserInputValue", photoType);
                localDB.insert("UserInput", null, values2);
            }

        }
        localDB.close();
    }

    /**
     * Removes one or more albums from each listed photo; albumName is parsed as an IdList, so it
     * may carry several names. Each name leaves the stored AlbumName list and loses its link rows,
     * VERSION rises by one, and SyncStatus returns to 0. A parse failure of either list skips that
     * photo entirely, and so does a missing row.
     */
    public void removeAlbumFromPhotos(String tableName, ArrayList ids, String albumName) {
        SQLiteDatabase localDB = getWritableDatabase();
        for (Object object : ids) {
            int id = (Integer)object;

            String oriAlbums = "";
            int oriVersion = 0;

            Cursor cursor = localDB.rawQuery("SELECT AlbumName, VERSION FROM "+tableName+" WHERE _id = "+String.valueOf(id), new String[] {});
            if (cursor.moveToFirst()) {
                oriAlbums = cursor.getString(cursor.getColumnIndex("AlbumName"));
                oriVersion = cursor.getInt(cursor.getColumnIndex("VERSION"));

                // update AlbumName list
                try {
                    IdList removeIdList = new IdList(albumName);
                    IdList idList = new IdList(oriAlbums);
                    for (String name : (ArrayList<String>) removeIdList.ids) {
                        idList.ids.remove(name);
                    }
                    // update db
                    ContentValues values = new ContentValues();

                    values.put("AlbumName", idList.toString());
                    values.put("VERSION", oriVersion+1);
                    values.put("SyncStatus", 0);

                    localDB.update(tableName, values, "_id = " + id, new String[] {});

                    for (String name : (ArrayList<String>) removeIdList.ids) {
                        localDB.delete(tableName+"PhotoIDToAlbum", "_id = " + id + " AND AlbumName = ?", new String[] {String.valueOf(name)});
                    }

                } catch (InvalidFormatException e) {
                }
            }
            cursor.close();
        }
        localDB.close();
    }

    /**
     * Edits the user place and event inside each photo's text_tag. The stored text is parsed as a
     * LocatedRecord, empty arguments keep the existing values, and the rewritten text is saved
     * with VERSION plus one and SyncStatus 0. Photos whose text_tag cannot be parsed are left
     * unchanged.
     */
    public void updateTextTag(String tableName, ArrayList ids, String userloc, String tag) {
        SQLiteDatabase localDB = getWritableDatabase();

        for (Object object : ids) {
            int id = (Integer)object;

            String oriTextTag = "";
            int oriVersion = 0;

            Cursor cursor = localDB.query(tableName, new String[] { "text_tag",
                    "VERSION"}, "_id=" + id, null, null, null, null);

            if (cursor.moveToFirst()) {
                oriTextTag = cursor.getString(cursor.getColumnIndex("text_tag"));
                oriVersion = cursor.getInt(cursor.getColumnIndex("VERSION"));
                try {
                    LocatedRecord loc = new LocatedRecord(oriTextTag);
                    loc.tag = !tag.isEmpty()?tag:loc.tag;
                    loc.name = !userloc.isEmpty()?userloc:loc.name;

                    // update db
                    ContentValues values = new ContentValues();

                    values.put("text_tag", loc.toString());
                    values.put("VERSION", oriVersion+1);
                    values.put("SyncStatus", 0);

                    localDB.update(tableName, values,
                            "_id" + "=" + id,
                            null);

                } catch (InvalidFormatException e) {
                }

            }
            cursor.close();
        }
        localDB.close();
    }

    /**
     * Sets a GeoLocation on photos found by LocalPath, pairing geoList and localPathList by index;
     * lists of different sizes change nothing. Each matched row's text_tag gets the new location
     * while its name and tag stay, VERSION rises by one and SyncStatus goes to 0, and its
     * PhotoLocation row is refreshed through upsertLocation. When no row has the path, the
     * fallback values match the column defaults and the main update changes no row.
     */
    public void updateLocalPaths(String tableName, ArrayList geoList, ArrayList localPathList) {
        SQLiteDatabase localDB = getWritableDatabase();
        if (geoList.size() == localPathList.size()) {
            for (int i = 0; i < geoList.size(); i++) {
                String geoLoc = (String) geoList.get(i);
                String localPath = (String) localPathList.get(i);

                String oriTextTag = "####";
                int oriVersion = -1;
                long oldrowId = -1;
                String checkOldUserLocation = "SELECT * FROM " + tableName + " WHERE LocalPath = ?";
                Cursor oldcursor = localDB.rawQuery(checkOldUserLocation, new String[]{String.valueOf(localPath)});
                if (oldcursor.moveToFirst()) {
                    oldrowId = oldcursor.getLong(oldcursor.getColumnIndex("_id"));
                    oriTextTag = oldcursor.getString(oldcursor.getColumnIndex("text_tag"));
                    oriVersion = oldcursor.getInt(oldcursor.getColumnIndex("VERSION"));
                }
                oldcursor.close();

                try {
                    LocatedRecord loc = new LocatedRecord(oriTextTag);
                    loc.location = new GeoLocation(geoLoc);

                    // update db
                    ContentValues values = new ContentValues();

                    values.put("text_tag", loc.toString());
                    values.put("VERSION", oriVersion + 1);
                    values.put("SyncStatus", 0);

                    localDB.update(tableName, values, "LocalPath = ?", new String[]{String.valueOf(localPath)});
                    upsertLocation(localDB, tableName, oldrowId, loc);

                } catch (InvalidFormatException e) {
                }
            }
        }
        localDB.close();
    }

    /**
     * Sets the GPS place, user place and event on the PhotoLocation row of each listed photo,
     * updating when a row exists and inserting otherwise. A null argument leaves that column as it
     * is, or at its default '' on insert; unlike upsertLocation, an empty string is written as
     * given. The main row's text_tag and VERSION are not changed.
     */
    public void upsertLocations(String tableName, List ids, String gpspos, String cmt, String event) {
        SQLiteDatabase localDB = getWritableDatabase();

        for (Object object : ids) {
            int id = (Integer)object;

            boolean found = false;

            Cursor cursor = localDB.rawQuery("SELECT * FROM " + tableName+"PhotoLocation" + " WHERE _id = "+id,
                    new String[] {});

            if (cursor != null) {
                found = cursor.getCount() > 0;
                cursor.close();
            }

            if (found) {
                ContentValues values = new ContentValues();

                if (gpspos!=null) values.put("GPSLocation", gpspos);
                if (cmt!=null) values.put("UserInputLocation", cmt);
                if (event!=null) values.put("EventName", event);

                localDB.update(tableName+"PhotoLocation", values, "_id = "+id, new String[]{});
            } else {
                ContentValues values = new ContentValues();

                values.put("_id", id);
                if (gpspos!=null) values.put("GPSLocation", gpspos);
                if (cmt!=null) values.put("UserInputLocation", cmt);
                if (event!=null) values.put("EventName", event);

                localDB.insert(tableName+"PhotoLocation", null, values);
            }
        }
        localDB.close();
    }

    /**
     * Clears the two lists, then fills them with the LocalPath and the text before the first '#'
     * of text_tag for every photo whose PhotoLocation GPSLocation still holds the
     * CityToBeDetermined marker. The lists stay aligned by index. The table is taken from the
     * AppState user name rather than from a parameter, and the photo type is not checked.
     */
    public void loadCityList(ArrayList localPathList, ArrayList textList) {
        localPathList.clear();
        textList.clear();
        String tableName = AppState.getInstance().getUserName();
        String sql = "SELECT " + tableName + ".LocalPath, " +
                tableName + ".text_tag" +
                " FROM " + tableName +
                " JOIN " + tableName +"PhotoLocation ON " +
                tableName+"._id = "+tableName+"PhotoLocation._id AND " +
                tableName+"PhotoLocation.GPSLocation = 'CityToBeDetermined'";

        SQLiteDatabase localDB = getReadableDatabase();
        Cursor c = localDB.rawQuery(sql, null);

        if (c.moveToFirst()) {
            do {
                localPathList.add(c.getString(0));
                String texttag = c.getString(1);
                // A text_tag of "Oslo#Cabin##" adds "Oslo"; one that starts with '#' or has no
                // '#', such as the default "####", adds an empty string.
                int pos = texttag.indexOf('#');
                if (pos>0)
                    textList.add(texttag.substring(0, pos));
                else
                    textList.add("");
            } while (c.moveToNext());
        }
        c.close();
        localDB.close();
    }

    /**
     * Applies a remote record to the local row matched by autoID and SourceMemo. content is parsed
     * with the "`" separator, and a malformed record makes the method do nothing. All eighteen
     * columnNames columns are written as strings. Then the album links are rebuilt from the
     * AlbumName list and the PhotoLocation row from text_tag, each step skipped when its text
     * cannot be parsed. VERSION and SyncStatus are not changed here.
     */
    public void updateRecordFromMap(String[] fields, String content, String tableName) {
        TreeMap info = null;
        try {
            info = parseRecord(content, "`");
        } catch (SyncStateException e) {
        }

        if (info!=null) {
            SQLiteDatabase localDB = getWritableDatabase();
            if (localDB!=null) {
                ContentValues values = new ContentValues();
                for (String key : PhotoDatabase.columnNames) {
                    values.put(key, (String)info.get(key));
                }
                localDB.update(tableName, values, "autoID=" + fields[RecordField.ID.getIndex()] +
                        " AND SourceMemo=?",
                        new String[]{fields[RecordField.SOURCE.getIndex()]});
                Cursor cursor = localDB.query(tableName, new String[] {"_id"},
                        "autoID=" + fields[RecordField.ID.getIndex()] +
                                " AND SourceMemo=?",
                        new String[]{fields[RecordField.SOURCE.getIndex()]}, null, null, null);
                if (cursor.moveToFirst()) {
                    long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String albumName = (String)info.get("AlbumName");
                    try {
                        IdList idList = new IdList(albumName);
                        // Existing links are dropped first, so the link table ends up holding
                        // exactly the names in the record; insertAlbumLink still skips a name
                        // listed twice.
                        localDB.delete(tableName+"PhotoIDToAlbum", "_id=" + rowId, null);
                        for (String name : (ArrayList<String>) idList.getIds()) {
                            insertAlbumLink(localDB, tableName, rowId, name);
                        }

                    } catch (InvalidFormatException e) {

                    }
                    // copy the text tag into the location table
                    String textTag = (String)info.get("text_tag");
                    try {
                        LocatedRecord loc = new LocatedRecord(textTag);
                        upsertLocation(localDB, tableName, rowId, loc);

                    } catch (InvalidFormatException e) {

                    }
                }
                cursor.close();
                localDB.close();
            }
        }
    }

    /**
     * Reconciles the table with the full list of remote records, each a String array laid out by
     * RecordField. First every row with SyncStatus other than 0 or 5 is marked QPERMISSION -1.
     * Each remote record then resets its local row to 1 or inserts a new row. Rows still at -1
     * afterwards were not in the results: their photo, info and tcm files are deleted and their
     * SyncStatus becomes 6. Returns true when a row was inserted or marked 6.
     */
    public boolean syncQueryResults(ArrayList results, String tableName) {
        boolean pushed = false;
        SQLiteDatabase localDB = getWritableDatabase();

        if (localDB!=null) {
            // mark the synced records as unconfirmed
            ContentValues values = new ContentValues();
            values.put("QPERMISSION", -1);
            // Rows with SyncStatus 0 or 5 are not re-marked here and keep their current
            // QPERMISSION.
            localDB.update(tableName, values, "SyncStatus!=0 AND SyncStatus!=5", null);

            for (Object object : results) {
                String[] fields = (String[]) object;
                Cursor cursor = localDB.query(tableName, new String[] {"_id", "VERSION"},
                "autoID=" + fields[RecordField.ID.getIndex()] +
                        " AND SourceMemo=?",
                new String[]{fields[RecordField.SOURCE.getIndex()]}, null, null, null);

                ContentValues values1 = new ContentValues();
                values1.put("QPERMISSION", 1);

                // A remote record unknown locally becomes a row with the remote version and title,
                // a LocalPath derived through BackupUtil.buildEntryKey and
                // SyncUtils.getPathForType, SyncStatus 1 and ThumbDLStatus 1. It gets photoType 2,
                // the column default, and a fresh negative group id.
                if (cursor.getCount()==0) {
                    pushed = true;
                    values1.put("VERSION", fields[RecordField.VERSION.getIndex()]);
                    values1.put("filename", fields[RecordField.TITLE.getIndex()]);
                    String content = BackupUtil.buildEntryKey(fields, BackupUtil.separator, FileType.PHOTO.getExtension());
                    String localPath = SyncUtils.getPathForType(content, FileType.PHOTO);
                    values1.put("LocalPath", localPath);
                    values1.put("autoID", Long.valueOf(fields[RecordField.ID.getIndex()]));
                    values1.put("SourceMemo", fields[RecordField.SOURCE.getIndex()]);
                    values1.put("SyncStatus", 1);
                    values1.put("ThumbDLStatus", 1);
                    // Uses the connection already open here. If no group is at or below 0, the
                    // first new row gets -1 and the next -2, because each insert lowers the
                    // minimum.
                    int groupId = minGroupId(tableName, localDB)-1;
                    values1.put("groupID", groupId);
                    values1.put("weakgroupID", groupId);
                    values1.put("photoType", 2);
                    localDB.insert(tableName, null, values1);

                } else {
                    if (cursor.moveToFirst()) {
                        int oldVersion = cursor.getInt(cursor.getColumnIndex("VERSION"));
                        int newVersion = Integer.valueOf(fields[RecordField.VERSION.getIndex()]);
                        // Only a strictly newer remote VERSION sets SyncStatus 4 and refreshes
                        // version, title and path; an equal or older one just confirms the row
                        // with QPERMISSION 1.
                        if (oldVersion<newVersion) {
                            values1.put("SyncStatus", 4);
                            values1.put("VERSION", fields[RecordField.VERSION.getIndex()]);
                            values1.put("filename", fields[RecordField.TITLE.getIndex()]);
                            String content = BackupUtil.buildEntryKey(fields, BackupUtil.separator, FileType.PHOTO.getExtension());
                            String localPath = SyncUtils.getPathForType(content, FileType.PHOTO);
                            values1.put("LocalPath", localPath);
                        }
                    }
                    localDB.update(tableName, values1, "autoID=" + fields[RecordField.ID.getIndex()] +
                            " AND SourceMemo=?",
                    new String[]{fields[RecordField.SOURCE.getIndex()]});
                }
                cursor.close();
            }

            // records missing from the results still have QPERMISSION -1
            Cursor cursor = localDB.query(tableName, new String[]{ "LocalPath"}, "QPERMISSION=-1", null, null, null, null);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String localPath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                    File fphoto = new File(localPath);
                    fphoto.delete();
                    // The sidecar paths swap a trailing .bdq for .info or .tcm; replaceFirst
                    // leaves a path without that ending unchanged.
                    File finfo = new File(localPath.replaceFirst("\\.bdq$", infoSuffix));
                    finfo.delete();
                    File ftcm = new File(localPath.replaceFirst("\\.bdq$", ".tcm"));
                    ftcm.delete();
                    cursor.moveToNext();
                }
            }
            cursor.close();

            ContentValues vals = new ContentValues();
            vals.put("SyncStatus", 6);
            // update returns how many rows were marked 6, and any such row makes the result true.
            int localPhotos = localDB.update(tableName, vals, "QPERMISSION=-1", null);
            if (localPhotos>0) pushed = true;
            localDB.close();
        }
        return pushed;
    }

    /**
     * Counts date groups at year, month or day level for paging; the query returns, for each
     * group, its number of distinct weak groups. Only the position's year and month apply: the day
     * is passed as -1, and the weak group and group filters are off. The album and tag filters
     * still apply through joinClause.
     */
    public int countGroups(String tableName, int groupType, ArrayList tags, PhotoItem curGroupPosition) {
        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;

        int count = 0;

        AppState appSession = AppState.getInstance();

        String countCriteria = "SELECT COUNT(DISTINCT weakgroupID)";
        String sql = countCriteria + joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                " WHERE photoType = " + String.valueOf(appSession.getPhotoType()) +
                filterClause(y, m, -1, Integer.MIN_VALUE, Integer.MIN_VALUE, be_scenic);

        // A group type outside 0 to 2 adds no GROUP BY, so the aggregate yields a single row and
        // the count comes out as 1.
        switch (groupType) {
            case 0:
                sql += " GROUP BY Year";
                break;
            case 1:
                sql += " GROUP BY Month";
                break;
            case 2:
                sql += " GROUP BY Day";
                break;
        }
        SQLiteDatabase localDB = getReadableDatabase();
        Cursor cursor = localDB.rawQuery(sql, null);

        // consecutive groups holding a single weak group are counted once
        boolean prevSingle = false;

        if (cursor!=null) {
            if (cursor.moveToFirst()) {
                do {
                    // For per-group weak group counts of 1, 1, 3, 1 and 2, the loop adds 1 for the
                    // first, 0 for the second single, 1 for the 3, 1 for the single after it and 1
                    // for the 2, a total of 4.
                    if (prevSingle) {
                        count += cursor.getInt(0) == 1 ? 0 : 1;
                    } else {
                        count++;
                    }
                    prevSingle = cursor.getInt(0) == 1;
                } while (!cursor.isLast() && cursor.moveToNext());

            } else count = 0;
            cursor.close();
        } else count = 0;
        localDB.close();

        return count;
    }

    /**
     * Returns the largest autoID stored for one SourceMemo, starting from 0; the source is bound
     * as an argument.
     */
    public Long maxAutoId(String source, String tableName) {
        Long autoId = 0L;
        SQLiteDatabase localDB = getReadableDatabase();
        if (localDB!=null) {
            Cursor cursor = localDB.rawQuery(" SELECT MAX(autoID) FROM "+tableName+" WHERE SourceMemo=?",
                    new String[]{source});
            if (cursor.moveToFirst()) {
                autoId = cursor.getLong(0);
            }
            cursor.close();
            localDB.close();
        }
        return autoId;
    }

    /**
     * Decodes a packed date value into a caption. Type 0 prints the year; type 1 splits
     * year*13+month with /13 and %13; type 2 first splits month*32+day with /32 and %32. For
     * example 841745 with type 2 gives 841745/32 = 26304, 26304/13 = 2023, 26304%13 = 5 and
     * 841745%32 = 17, so "2023-05-17". Other types return an empty string.
     */
    protected String formatDate(int groupType, int groupId) {
        String groupCaptionStr = new String();
        switch (groupType) {
            case 0:
                groupCaptionStr = String.format("%04d", groupId);
                break;
            case 1:
                groupCaptionStr = String.format("%04d", (groupId)/13)+"-"+String.format("%02d", (groupId)%13);
                break;
            case 2:
                groupCaptionStr = String.format("%04d", (groupId)/32/13)+"-"+
                        String.format("%02d", (groupId)/32%13)+"-"+String.format("%02d", (groupId)%32);
                break;
        }
        return groupCaptionStr;
    }

    /**
     * Returns the raw FaceTag text of one photo, or an empty string when no row has that _id.
     */
    public String getFaceTag(String tableName, int itemId) {
        SQLiteDatabase localDB = getReadableDatabase();
        String faceTagStr = "";
        String getNamesStr = "SELECT * FROM " + tableName + " WHERE _id = "+itemId;
        Cursor cursor = localDB.rawQuery(getNamesStr, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                faceTagStr = cursor.getString(cursor.getColumnIndex("FaceTag"));
            }
            cursor.close();
        }

        localDB.close();
        return faceTagStr;
    }

    /**
     * Collects the distinct face names tagged on photos of the current photo type into a set and
     * hands it to AppState. Names on photos of other types are excluded by the join condition.
     */
    public void refreshFaceNames(String tableName) {
        AppState appSession = AppState.getInstance();
        SQLiteDatabase localDB = getReadableDatabase();
        String getFaceNamesStr = "SELECT FaceName FROM "+tableName + "PhotoFaceTag JOIN "+tableName
                + " ON "+tableName+"PhotoFaceTag._id = "+ tableName+"._id"
                + " AND photoType = "+appSession.getPhotoType();

        Cursor cursor = localDB.rawQuery(getFaceNamesStr, new String[]{});
        Set<String> nameList = new HashSet<>();

        if (cursor != null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String faceName = cursor.getString(cursor.getColumnIndex("FaceName"));
                nameList.add(faceName);
            }
            cursor.close();
        }

        localDB.close();
        appSession.setFaceNames(nameList);
    }

    /**
     * Sets SyncStatus on the row whose _id equals the id string, which is concatenated into the
     * WHERE text.
     */
    public void updateSyncStatusById(String tableName, int autoId, int syncStatus, String id) {
        SQLiteDatabase localDB = getWritableDatabase();
        ContentValues map = new ContentValues();
        map.put("SyncStatus", syncStatus);

        localDB.update(tableName, map, "_id = "+id, new String[] {});
        localDB.close();
    }

    /**
     * Sets only the photoType column of each listed photo; unlike updatePhotoType, it neither
     * touches files nor records a UserInput row.
     */
    public void updatePhotoTypeList(String tableName, ArrayList ids, Integer photoType) {
        SQLiteDatabase localDB = getWritableDatabase();

        for (Object object : ids) {
            int id = (Integer)object;

            ContentValues cv = new ContentValues();
            cv.put("photoType", photoType);
            localDB.update(tableName, cv, "_id = " + id, new String[]{});
        }
        localDB.close();
    }

    /**
     * Counts distinct groupIDs (type 4), weakgroupIDs (type 3) or photos (types 5 and 7) that
     * match every filter of the current position, including its weak group and group. Any other
     * type leaves the SQL empty, runs no query and returns 0.
     */
    public int countByGroupType(String tableName, int groupType, ArrayList tags, PhotoItem curGroupPosition) {
        int y = curGroupPosition.year;
        int m = curGroupPosition.month;
        int d = curGroupPosition.day;
        int wgid = curGroupPosition.weakGroupId;
        int gid = curGroupPosition.groupId;
        String album = curGroupPosition.albumName;
        int be_scenic = curGroupPosition.beScenic;
        int count = 0;

        String sql = new String();

        AppState appSession = AppState.getInstance();

        String fromWhere = joinClause(tableName, album, (String) tags.get(0), (String) tags.get(1), (String) tags.get(2)) +
                " WHERE photoType = " + String.valueOf(appSession.getPhotoType()) +
                filterClause(y, m, d, wgid, gid, be_scenic);

        switch (groupType) {
            case 4:
                sql = "SELECT COUNT(DISTINCT groupID) AS NumOfGroups " + fromWhere;
                break;
            case 3:
                sql = "SELECT COUNT(DISTINCT weakgroupID) AS NumOfWeakGroups " + fromWhere;
                break;
            case 5:
            case 7:
                sql = "SELECT COUNT(DISTINCT " + tableName + "._id) AS NumOfGroups " + fromWhere;
                break;
        }

        if (!sql.isEmpty()) {
            SQLiteDatabase localDB = getReadableDatabase();

            Cursor c = localDB.rawQuery(sql, null);

            if (c != null) {
                // The count is the only selected column, so the first column name resolves to
                // index 0.
                int colIdx = c.getColumnIndex(c.getColumnNames()[0]);
                // set the value
                if (c.moveToFirst()) {
                    count = c.getInt(colIdx);
                }
                c.close();
            }
            localDB.close();
        }
        return count;
    }

    /**
     * Returns a three-element list of location, event and TakenTime for one photo, with empty
     * strings when no row exists. text_tag is read as '#'-separated fields. A first field
     * containing "city=" after its start gives the location, with each '^' turned into ", ", and
     * the event is then left empty. Without such a city, a non-empty second field becomes the
     * location and a non-empty third field the event.
     */
    public ArrayList getDateAndTags(String tableName, int itemId) {
        String dateStr = "";
        String eventStr = "";
        String locationStr = "";
        SQLiteDatabase localDB = getReadableDatabase();
        String sqlStr = "SELECT TakenTime, text_tag FROM "+tableName+" WHERE _id = "+itemId;
        Cursor cursor = localDB.rawQuery(sqlStr, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dateStr = cursor.getString(cursor.getColumnIndex("TakenTime"));
                String textTagStr = cursor.getString(cursor.getColumnIndex("text_tag"));
                if (textTagStr==null||textTagStr.isEmpty()||!textTagStr.contains("#")) {
                    locationStr = ""; eventStr = "";
                } else {
                    int pos = textTagStr.indexOf('#');
                    if (pos > 0) {
                        String tempStr = textTagStr.substring(0, pos);
                        // "geo^city=Oslo^NO#Cabin#Trip#" gives the location "Oslo, NO" and no
                        // event, because the city was found; "city=" at index 0 is not accepted.
                        int s = tempStr.indexOf("city=");
                        if (s > 0) {
                            locationStr = tempStr.substring(s + 5).replace("^", ", ");
                        }
                    }
                    int pos1 = textTagStr.indexOf('#', pos+1);
                    // "#Cabin#Trip#" has an empty first field, so the location is "Cabin" and the
                    // event "Trip". The default "####" leaves both empty because all its fields
                    // are empty.
                    if (pos1>pos+1&&locationStr.isEmpty()) {
                        locationStr = textTagStr.substring(pos+1, pos1);
                        // two strings
                        int pos2 = textTagStr.indexOf('#', pos1+1);
                        if (pos2>pos1+1) eventStr = textTagStr.substring(pos1 + 1, pos2);
                    }
                }
            }
            cursor.close();
        }
        localDB.close();
        ArrayList tags = new ArrayList();
        tags.add(locationStr);
        tags.add(eventStr);
        tags.add(dateStr);
        return tags;
    }


    /**
     * Rebuilds the AppState sets of place names and event names from the PhotoLocation rows of
     * photos with the current photo type. GPS values and user-entered places share one set, where
     * duplicates collapse. GPS values that are empty, equal the CityToBeDetermined marker or
     * contain '=' are skipped.
     */
    public void refreshLocationCaches(String tableName) {
        AppState appSession = AppState.getInstance();
        SQLiteDatabase localDB = getReadableDatabase();
        String getLocsStr = "SELECT * FROM "+tableName + "PhotoLocation JOIN "+tableName
                + " ON "+tableName+"PhotoLocation._id = "+ tableName+"._id"
                + " AND photoType = "+appSession.getPhotoType();

        Cursor cursor = localDB.rawQuery(getLocsStr, new String[]{});
        Set<String> locList = new HashSet<>();
        Set<String> evtList = new HashSet<>();

        if (cursor != null) {
            // moveToFirst on an empty cursor leaves it after the last row, so the loop does not
            // run.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String gps = cursor.getString(cursor.getColumnIndex("GPSLocation"));
                String loc = cursor.getString(cursor.getColumnIndex("UserInputLocation"));
                String evt = cursor.getString(cursor.getColumnIndex("EventName"));

                if (gps!=null&&!gps.isEmpty()&&!gps.equals("CityToBeDetermined")&&!gps.contains("=")) locList.add(gps);
                if (loc!=null&&!loc.isEmpty()) locList.add(loc);
                if (evt!=null&&!evt.isEmpty()) evtList.add(evt);
                cursor.moveToNext();
            }
            cursor.close();
        }

        localDB.close();
        appSession.setLocationNames(locList);
        appSession.setEventNames(evtList);
    }

    /**
     * Builds a space-separated list, in _id order, of photos of type 2 with ExtractTCMStatus 1
     * that are not in SyncStatus 3 or 6. Each photo whose .tcm file, found by replacing a trailing
     * .bdq in LocalPath, is longer than 1000 bytes adds four tokens: the file name without
     * directories or .bdq, then _id, groupID and weakgroupID. A missing .tcm file has length 0 and
     * is skipped.
     */
    public String getPendingFileList(String tableName) {
        String baselist = "";
        SQLiteDatabase localDB = getReadableDatabase();
        String sql = "SELECT *  FROM " + tableName+
                " WHERE photoType = " + String.valueOf(2) +
                " AND ExtractTCMStatus=1" +
                " AND SyncStatus!=3" +
                " AND SyncStatus!=6" +
                " Order by _id";

        Cursor cursor = localDB.rawQuery(sql, new String[]{});

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int pathcolidx = cursor.getColumnIndex("LocalPath");
                int idcolidx = cursor.getColumnIndex("_id");
                int gidcolidx = cursor.getColumnIndex("groupID");
                int wgidcolidx = cursor.getColumnIndex("weakgroupID");

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String path = cursor.getString(pathcolidx);
                    String id = String.valueOf(cursor.getInt(idcolidx));
                    String gid = String.valueOf(cursor.getInt(gidcolidx));
                    String wgid = String.valueOf(cursor.getInt(wgidcolidx));
                    String filename = path.substring(path.lastIndexOf('/')+1).replaceFirst("\\.bdq$", "");

                    File fileTcm = new File(path.replaceFirst("\\.bdq$", ".tcm"));
                    if (fileTcm.length()>1000L) {
                        // For "/pics/IMG_1.bdq" with _id 12 and both group ids -3, this appends
                        // "IMG_1 12 -3 -3 ".
                        baselist += filename + " " + id + " " + gid + " " + wgid + " ";
                    }
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        localDB.close();
        return baselist;
    }

    /**
     * Returns 24 column values of one photo as strings, in a fixed order that starts with
     * filename, autoID, groupID, weakgroupID and LocalPath and ends with AlbumName, photoType,
     * ThumbDLStatus and FaceTag; callers read them by position. An id without a row gives an empty
     * list.
     */
    public ArrayList getRecordFields(String tableName, int itemId) {
        SQLiteDatabase localDB = getReadableDatabase();

        ArrayList fieldList = new ArrayList();
        String getfileStr = "SELECT * FROM " + tableName + " WHERE _id = "+itemId;
        Cursor cursor = localDB.rawQuery(getfileStr, new String[]{});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                fieldList.add(filename);
                String autoId = cursor.getString(cursor.getColumnIndex("autoID"));
                fieldList.add(autoId);
                String gid = cursor.getString(cursor.getColumnIndex("groupID"));
                fieldList.add(gid);
                String wgid = cursor.getString(cursor.getColumnIndex("weakgroupID"));
                fieldList.add(wgid);
                String localpath = cursor.getString(cursor.getColumnIndex("LocalPath"));
                fieldList.add(localpath);
                String timetaken = cursor.getString(cursor.getColumnIndex("TakenTime"));
                fieldList.add(timetaken);
                String syncstatus = cursor.getString(cursor.getColumnIndex("SyncStatus"));
                fieldList.add(syncstatus);
                String bescenic = cursor.getString(cursor.getColumnIndex("be_scenic"));
                fieldList.add(bescenic);
                String faceexist = cursor.getString(cursor.getColumnIndex("face_exist"));
                fieldList.add(faceexist);
                String facelocation = cursor.getString(cursor.getColumnIndex("FaceLocation"));
                fieldList.add(facelocation);
                String textTag = cursor.getString(cursor.getColumnIndex("text_tag"));
                fieldList.add(textTag);
                String accesstime = cursor.getString(cursor.getColumnIndex("accesstime"));
                fieldList.add(accesstime);
                String focalLength = cursor.getString(cursor.getColumnIndex("focallength"));
                fieldList.add(focalLength);
                String fnumber = cursor.getString(cursor.getColumnIndex("fnumber"));
                fieldList.add(fnumber);
                String exposuretime = cursor.getString(cursor.getColumnIndex("exposuretime"));
                fieldList.add(exposuretime);
                String digitalzoomratio = cursor.getString(cursor.getColumnIndex("digitalzoomratio"));
                fieldList.add(digitalzoomratio);
                String isosense = cursor.getString(cursor.getColumnIndex("isosense"));
                fieldList.add(isosense);
                String flash = cursor.getString(cursor.getColumnIndex("flash"));
                fieldList.add(flash);
                String SimIDs = cursor.getString(cursor.getColumnIndex("SimIDs"));
                fieldList.add(SimIDs);
                String SourceMemo = cursor.getString(cursor.getColumnIndex("SourceMemo"));
                fieldList.add(SourceMemo);
                String AlbumID = cursor.getString(cursor.getColumnIndex("AlbumName"));
                fieldList.add(AlbumID);
                String photoType = cursor.getString(cursor.getColumnIndex("photoType"));
                fieldList.add(photoType);
                String thumbDL = cursor.getString(cursor.getColumnIndex("ThumbDLStatus"));
                fieldList.add(thumbDL);
                String facename = cursor.getString(cursor.getColumnIndex("FaceTag"));
                fieldList.add(facename);
            }

            cursor.close();
        }
        localDB.close();
        return fieldList;
    }

    /**
     * Assigns groupID and weakgroupID from a ';'-separated string read in groups of four tokens:
     * the first token of each group is skipped, then come _id, groupID and weakgroupID. The loop
     * stops when fewer than four tokens remain, and splitString drops any text after the last ';'.
     * For example "a;12;5;5;b;13;5;6;" sets row 12 to 5 and 5 and row 13 to 5 and 6. A non-numeric
     * token throws NumberFormatException after the earlier rows are already updated.
     */
    public void updateGroupIds(String tableName, String groupsStr) {
        String[] tokens = PhotoDatabase.splitString(groupsStr, ";");
        SQLiteDatabase localDB = getWritableDatabase();

        int i = 0;
        while (i+3<tokens.length) {
            int id = Integer.valueOf(tokens[i+1]);
            int gid = Integer.valueOf(tokens[i+2]);
            int wgid = Integer.valueOf(tokens[i+3]);
            i += 4;

            ContentValues values = new ContentValues();
            values.put("groupID", gid);
            values.put("weakgroupID", wgid);
            localDB.update(tableName, values, "_id = " + id, null);
        }
        localDB.close();
    }

    /**
     * Lists photos at one ExtractTCMStatus, outside SyncStatus 3 and 6, as maps with the keys
     * LocalPath, TakenTime, autoID and SourceMemo.
     */
    public ArrayList getMapsByStatus(String tableName, int status) {
        ArrayList maps = new ArrayList();

        SQLiteDatabase localDB = getReadableDatabase();
        Cursor cursor = localDB.query(tableName, new String[] {"LocalPath", "TakenTime",
                "autoID", "SourceMemo"},
                "ExtractTCMStatus="+status+" AND SyncStatus!=3 AND SyncStatus!=6", new String[0], null, null, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("LocalPath", cursor.getString(cursor.getColumnIndex("LocalPath")));
                map.put("TakenTime", cursor.getString(cursor.getColumnIndex("TakenTime")));
                map.put("autoID", cursor.getString(cursor.getColumnIndex("autoID")));
                map.put("SourceMemo", cursor.getString(cursor.getColumnIndex("SourceMemo")));
                maps.add(map);
                cursor.moveToNext();
            }
        }
        cursor.close();
        localDB.close();
        return maps;
    }

    /**
     * Rebuilds three date indexes in AppState from TakenTime for the current photo type, each a
     * list of Peer entries: years with their earliest month, months with their earliest day, and
     * distinct days with the day in both fields. Photos on 2023-05-17 and 2023-06-02 give the year
     * 2023 with 2023-05, the months 2023-05 with 2023-05-17 and 2023-06 with 2023-06-02, and the
     * two days. The packed Year, Month and Day columns are not used here; strftime reads the
     * TakenTime text.
     */
    public void refreshDateCaches(String tableName) {
        AppState appSession = AppState.getInstance();
        SQLiteDatabase localDB = getReadableDatabase();
        String ysql = "SELECT strftime('%Y',TakenTime), MIN(strftime('%Y-%m',TakenTime)) "+
                " from "+tableName+" where photoType="+String.valueOf(appSession.getPhotoType()) +
                " Group by strftime('%Y',TakenTime) Order by TakenTime ASC";
        String msql = "SELECT strftime('%Y-%m',TakenTime), MIN(strftime('%Y-%m-%d',TakenTime))"+
                " from "+tableName+" where photoType="+String.valueOf(appSession.getPhotoType()) +
                " Group by strftime('%Y-%m',TakenTime) Order by TakenTime ASC";
        String dsql = "SELECT Distinct strftime('%Y-%m-%d',TakenTime)"+
                " from "+tableName+" where photoType="+String.valueOf(appSession.getPhotoType()) +
                " Order by TakenTime ASC";
        ArrayList yList = new ArrayList();
        ArrayList xList = new ArrayList();
        ArrayList yyList = new ArrayList();

        Cursor cursor = localDB.rawQuery(ysql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Peer entry = new Peer();
                    entry.name = cursor.getString(0);
                    entry.address = cursor.getString(1);
                    yList.add(entry);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        cursor = localDB.rawQuery(msql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Peer entry = new Peer();
                    entry.name = cursor.getString(0);
                    entry.address = cursor.getString(1);
                    xList.add(entry);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        cursor = localDB.rawQuery(dsql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Peer entry = new Peer();
                    entry.name = cursor.getString(0);
                    entry.address = cursor.getString(0);
                    yyList.add(entry);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        localDB.close();

        appSession.setListWRef(yList);
        appSession.setListXRef(xList);
        appSession.setListY(yyList);
    }

    /**
     * Counts the names from queryAlbumNames, which include one "-1" entry when a link row has a
     * NULL album name.
     */
    public int countAlbums(String tableName) {
        return queryAlbumNames(tableName).size();
    }

    /**
     * Plain FROM, used when no album or tag filter is active; it carries no photoType condition,
     * so callers add photoTypeClause in WHERE.
     */
    protected String fromClause(String tableName) {
        return " FROM " + tableName + " ";
    }

    /**
     * Joins every album link of photos with the current photo type without naming an album, so
     * queryAlbums can group the rows by AlbumName.
     */
    protected String albumJoinClause(String tableName) {
        return " FROM " + tableName +
                " JOIN " +tableName +"PhotoIDToAlbum ON " +
                tableName +"._id = "+tableName +"PhotoIDToAlbum._id" +
                " AND photoType = " +
                String.valueOf(AppState.getInstance().getPhotoType()) + " ";
    }

    /**
     * These helpers wrap an expression in an aggregate with spaces on both sides, so the result
     * can be concatenated into SQL without extra separators.
     */
    protected String countExpr(String countCriteria) {
        return " COUNT("+countCriteria+") ";
    }

    protected String minExpr(String expr) {
        return " MIN("+expr+") ";
    }

    protected String maxExpr(String expr) {
        return " MAX("+expr+") ";
    }


    /**
     * Lists the albums of the current photo type. For each album it gives the number of link rows,
     * one per photo since insertAlbumLink skips duplicate pairs, and the number of distinct
     * groupIDs among them. NULL names count as "-1", and "-1" entries are left out. The primary id
     * slot is 1 for every album, and the name serves as both id and caption.
     */
    public GroupInfo queryAlbums(String tableName)  {
        ArrayList<String> groupIds = new ArrayList<String>();
        ArrayList<Integer> captionNums = new ArrayList<Integer>();
        ArrayList<Integer> countNums = new ArrayList<Integer>();
        ArrayList<String> groupCaptions = new ArrayList<String>();
        ArrayList<Integer> groupPrimaryIds = new ArrayList<Integer>();

        String photoIdCount = tableName+"._id";
        String groupIdCount = "groupID";
        String groupBy = tableName+"PhotoIDToAlbum.AlbumName";

        String sql = "SELECT "+groupBy+", "+countExpr(photoIdCount)+", "+countExpr("DISTINCT "+groupIdCount)+
                albumJoinClause(tableName) +
                " GROUP BY "+groupBy;

        SQLiteDatabase localDB = getReadableDatabase();

        Cursor c = localDB.rawQuery(sql, null);

        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int albumGroupIdCount = c.getInt(2);
                    int albumPhotoIdCount = c.getInt(1);
                    String albumName = c.getString(0);
                    if (albumName==null) albumName = "-1";
                    if (!albumName.equals("-1")) {
                        groupIds.add(albumName);
                        countNums.add(albumPhotoIdCount);
                        captionNums.add(albumGroupIdCount);
                        groupCaptions.add(albumName);
                        groupPrimaryIds.add(1);
                    }
                    c.moveToNext();
                }
            }
            c.close();
        }
        localDB.close();

        return new GroupInfo(groupIds, countNums, captionNums, groupCaptions, groupPrimaryIds);
    }

    /**
     * Returns the photo count of each distinct Day value for the current photo type, ordered by
     * packed day and therefore by date; the day values themselves are not returned. No sync status
     * filter applies.
     */
    public ArrayList queryDays(String tableName) {
        ArrayList<Integer> days = new ArrayList<Integer>();

        String photoIdCount = tableName+"._id";
        String groupBy = "Day";

        String sql = "SELECT "+countExpr(photoIdCount)+
                joinClause(tableName, null, "", "", "") +
                " WHERE "+photoTypeClause() +
                " GROUP BY "+groupBy+" ORDER BY "+groupBy;

        SQLiteDatabase localDB = getReadableDatabase();

        Cursor c = localDB.rawQuery(sql, null);

        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                int res = c.getInt(0);
                days.add(res);
                c.moveToNext();
            }
        }
        c.close();
        localDB.close();

        return days;
    }

    /**
     * Same rule as minGroupId, zero or the smallest nonpositive groupID, but on a database this
     * method opens and closes itself.
     */
    public int getMinGroupId(String tableName) {
        String minGroupIdStr = "SELECT MIN(groupID) FROM "+tableName;
        int minGroupId = 0;
        SQLiteDatabase localDB = getReadableDatabase();

        Cursor cGroupIds = localDB.rawQuery(minGroupIdStr, null);

        if (cGroupIds != null) {
            if (cGroupIds.moveToFirst()) {
                int newId = cGroupIds.getInt(cGroupIds.getColumnIndex("MIN(groupID)"));
                if (newId<=0) minGroupId = newId;
            }
            cGroupIds.close();
        }
        localDB.close();

        return minGroupId;
    }

    /**
     * Lists the distinct album names linked to photos of the current photo type. A NULL name is
     * reported as "-1", while a stored "-1" is omitted.
     */
    public ArrayList queryAlbumNames(String tableName) {
        String sql = "SELECT DISTINCT "+tableName+"PhotoIDToAlbum.AlbumName FROM "+tableName +
                " JOIN "+tableName+"PhotoIDToAlbum ON "+tableName+"._id = "+tableName+"PhotoIDToAlbum._id" +
                " AND photoType = "+AppState.getInstance().getPhotoType()+
                " GROUP BY "+tableName+"PhotoIDToAlbum.AlbumName";
        SQLiteDatabase localDB = getReadableDatabase();
        Cursor cursor = localDB.rawQuery(sql, null);
        ArrayList result = new ArrayList();

        if (cursor!=null) {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("AlbumName"))!=null) {
                    if (!cursor.getString(cursor.getColumnIndex("AlbumName")).equals("-1")) {
                        result.add(cursor.getString(cursor.getColumnIndex("AlbumName")));
                    }
                } else result.add("-1");
            }
            cursor.close();
        }
        localDB.close();
        return result;
    }

    /**
     * Creates the per-user schema when the database file is first created: the photo table named
     * by the AppState user name, its PhotoIDToAlbum, PhotoFaceTag and PhotoLocation companions
     * keyed by the photo _id, and the UserInput and MaxAutoIDTable tables. Every statement uses IF
     * NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db){
        String tableName = AppState.getInstance().getUserName();

        // The readers above depend on these defaults. text_tag starts as "####", the empty field
        // layout that getDateAndTags and loadCityList parse. ExtractTCMStatus starts at 3, the
        // value updateExtractStatus assumes for a missing row. QPERMISSION starts at 1, the
        // confirmed value in syncQueryResults. groupID and weakgroupID are NOT NULL, so each
        // insert must supply them.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "autoID Integer NOT NULL, " +
                "filename TEXT NOT NULL, " +
                "LocalPath TEXT NOT NULL, "+
                "photoType SMALLINT DEFAULT 2, " +
                "be_scenic SMALLINT DEFAULT 0, " +
                "face_exist SMALLINT DEFAULT 0, " +
                "FaceLocation VARCHAR(512) DEFAULT '0#', " +
                "FaceTag VARCHAR(512) DEFAULT '', " +
                "text_tag VARCHAR(256) DEFAULT '####', " +
                "TakenTime TIMESTAMP DEFAULT '2000-01-01 00:00:00', " +
                "Year Integer DEFAULT 2000, " +
                "Month Integer DEFAULT 1, " +
                "Day Integer DEFAULT 1, " +
                "accesstime TIMESTAMP DEFAULT '2000-01-01 00:00:00', " +
                "focallength REAL DEFAULT 0.0, " +
                "fnumber REAL DEFAULT 0.0, " +
                "exposuretime REAL DEFAULT 0.0, " +
                "digitalzoomratio REAL DEFAULT 0.0, " +
                "isosense SMALLINT DEFAULT 0, " +
                "flash SMALLINT DEFAULT 0, " +
                "SimIDs VARCHAR(256) DEFAULT '', " +
                "SourceMemo VARCHAR(80) , " +
                "AlbumName VARCHAR(80) DEFAULT '-1', " +
                "SyncStatus Integer DEFAULT 0, " +
                "ThumbDLStatus Integer DEFAULT 0 , " +
                "groupID Integer NOT NULL, " + // group id
                "weakgroupID Integer NOT NULL, " + // weak group id
                "VERSION Integer DEFAULT 0, "+
                "ExtractTCMStatus Integer DEFAULT 3, "+
                "QPERMISSION INTEGER DEFAULT 1 "+
                ")";

        db.execSQL(CREATE_TABLE);

        String CREATE_ALBUM_PHOTOS_TABLE = "CREATE TABLE IF NOT EXISTS "+tableName+"PhotoIDToAlbum (" +
                "PhotoIDToAlbumID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_id INTEGER, " +
                "AlbumName VARCHAR(80), " +
                " FOREIGN KEY(_id)" +
                " REFERENCES "+tableName+"(_id)" +
                "  )";

        db.execSQL(CREATE_ALBUM_PHOTOS_TABLE);

        // The UNIQUE (_id, FaceID) constraint allows one name per face index per photo;
        // updateFaceData and updateFaceTags check for an existing row before inserting.
        String CREATE_FACETAG_TABLE = "CREATE TABLE IF NOT EXISTS "+tableName+"PhotoFaceTag (" +
                "PhotoFaceTagID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_id INTEGER, " +
                "FaceID INTEGER, " +
                "FaceName VARCHAR(80), " +
                " FOREIGN KEY(_id)" +
                " REFERENCES "+tableName+"(_id) " +
                " UNIQUE (_id, FaceID) "+
                ")";

        db.execSQL(CREATE_FACETAG_TABLE);

        // _id is UNIQUE here, so each photo has at most one location row, matching the
        // update-or-insert logic of upsertLocation and upsertLocations.
        String CREATE_LOCATION_TABLE = "CREATE TABLE IF NOT EXISTS "+tableName+"PhotoLocation (" +
                "PhotoLocationID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_id INTEGER NOT NULL UNIQUE, " +
                "GPSLocation VARCHAR(80) DEFAULT '', " +
                "UserInputLocation VARCHAR(80) DEFAULT '', " +
                "EventName VARCHAR(80) DEFAULT '', " +
                " FOREIGN KEY(_id)" +
                " REFERENCES "+tableName+"(_id) " +
                " )";

        db.execSQL(CREATE_LOCATION_TABLE);

        String CREATE_USERINPUT_TABLE = "CREATE TABLE IF NOT EXISTS UserInput (" +
                "UserInputID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "_id INTEGER, " +
                "UserInputType VARCHAR(80), " +
                "UserInputValue VARCHAR(80) " +
                ")";

        db.execSQL(CREATE_USERINPUT_TABLE);

        String CREATE_MAX_AUTOID_TABLE = "CREATE TABLE IF NOT EXISTS MaxAutoIDTable (" +
                "TableID INTEGER PRIMARY KEY AUTOINCREMENT , " +
                "MaxAutoID INTEGER" +
                ")";

        db.execSQL(CREATE_MAX_AUTOID_TABLE);

        // Seeds MaxAutoIDTable with a single row holding -1 the first time, and leaves an existing
        // row alone.
        Cursor cursor = db.rawQuery("SELECT * FROM MaxAutoIDTable", null);
        if (cursor!=null) {
            if (cursor.getCount()==0) {
                ContentValues vals = new ContentValues();
                vals.put("MaxAutoID", -1);
                db.insert("MaxAutoIDTable", null, vals);
            }
            cursor.close();
        }
    }

    /**
     * On a version change only a table named Users is dropped; the photo tables and their data
     * stay, and onCreate does not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Users");
    }

    /**
     * Passes the listed sync columns and the open database to DatabaseHelper.dumpTable, then
     * closes the database, so dumpTable must finish reading before it returns.
     */
    public void refreshPhotoCache(String tableName) {
        SQLiteDatabase localDB = getReadableDatabase();
        DatabaseHelper.dumpTable(tableName, new String[]{"autoID", "filename", "SourceMemo",
                "SyncStatus", "VERSION", "groupID", "ThumbDLStatus"}, localDB);
        localDB.close();
    }

    /**
     * Reports whether any photo still has a negative groupID, as insertRecord and syncQueryResults
     * give to rows without an assigned group, while its ExtractTCMStatus is 1.
     */
    public boolean hasNegativeGroupPending(String tableName) {
        boolean exist = false;
        SQLiteDatabase localDB = getReadableDatabase();
        if (localDB!=null) {
            Cursor cursor = localDB.query(tableName, new String[]{"LocalPath"},
                    "groupID<0 and ExtractTCMStatus=1",
                    null, null, null, null);
            exist =  cursor.moveToFirst();
            cursor.close();
            localDB.close();
        }
        return exist;
    }
}
