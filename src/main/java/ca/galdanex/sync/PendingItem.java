package ca.galdanex.sync;

/**
 * One conversation (VF) as listed by DatabaseHelper.getAllVfs, with its recipients and its latest
 * content.
 */
public class PendingItem
{
	public String vfName, owner, displayName;
	public Integer formal, type;
	public String recipientList;
	public byte[] key;
	public String[] recipients, recipientNames, members, recipientColors;
	public String latestMessage, latestTime;
	/**
	 * The latest content time, empty when the conversation has none; ReverseOrderComparator sorts
	 * on it.
	 */
	public String sortKey;
	public CountSizePair defaultSetting;

	public PendingItem( String vfName, String owner, String displayName, Integer formal, Integer type,
			String recipientList, byte[] key, String[] recipients, String[] recipientNames, String[] members,
			String[] recipientColors, String latestMessage, String latestTime, CountSizePair defaultSetting )
	{
		this.vfName = vfName;
		this.owner = owner;
		this.displayName = displayName;
		this.formal = formal;
		this.type = type;
		this.recipientList = recipientList;
		this.key = key;
		this.recipients = recipients;
		this.recipientNames = recipientNames;
		this.members = members;
		this.recipientColors = recipientColors;
		this.latestMessage = latestMessage;
		this.latestTime = latestTime;
		this.sortKey = latestTime;
		this.defaultSetting = defaultSetting;
	}
}
