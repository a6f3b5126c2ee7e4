package ca.galdanex.camera;

/**
 * One filter of a gallery page: the year, month, day, weak group, group, album and scenic flag
 * that PhotoDatabase narrows its queries to. A value of 0 (or Integer.MIN_VALUE for the group ids,
 * "" for the album) means no filter.
 */
public class PhotoItem {

	public int year;
	public int month;
	public int day;
	public int weakGroupId;
	public int groupId;
	public String albumName;
	public int beScenic;

	public PhotoItem() {
		this(0, 0, 0, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	public PhotoItem(int year, int month, int day, int weakGroupId, int groupId) {
		this(year, month, day, weakGroupId, groupId, "");
	}

	public PhotoItem(int year, int month, int day, int weakGroupId, int groupId, String albumName) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.weakGroupId = weakGroupId;
		this.groupId = groupId;
		this.albumName = albumName;
	}

	public PhotoItem(PhotoItem item) {
		this(item.year, item.month, item.day, item.weakGroupId, item.groupId, item.albumName);
		this.beScenic = item.beScenic;
	}
}
